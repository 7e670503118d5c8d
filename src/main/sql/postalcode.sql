-- postalcode.sql: source of the bundled assets/postalcode.db read by com.garrorex.app.PostalCodeDBOpenHelper.
--
-- Build: sqlite3 postalcode.db < postalcode.sql
--
-- PostalCodeDBOpenHelper copies assets/postalcode.db into the app's databases directory on first use
-- and opens it with SQLiteDatabase.openDatabase(..., NO_LOCALIZED_COLLATORS), so no android_metadata
-- table is needed. It looks a five-character code up in PostalCode (getLatitude/getLongitude) and
-- finds the code nearest to a position (getZipCode).
--
-- Rows: the US ZIP codes of the cities of the clubs in club.sql (Dallas and Irving, TX), with the
-- approximate centre of each code. CITY is upper case like Club.CITY.

PRAGMA user_version = 1;

BEGIN TRANSACTION;

CREATE TABLE PostalCode (
    POSTALCODE TEXT NOT NULL PRIMARY KEY,
    CITY TEXT NOT NULL,
    STATE TEXT NOT NULL,
    LAT REAL NOT NULL,
    LON REAL NOT NULL
);

INSERT INTO PostalCode VALUES
('75201', 'DALLAS', 'TX', 32.7904, -96.8044),
('75202', 'DALLAS', 'TX', 32.7801, -96.8005),
('75204', 'DALLAS', 'TX', 32.8038, -96.7851),
('75205', 'DALLAS', 'TX', 32.8361, -96.7947),
('75206', 'DALLAS', 'TX', 32.8311, -96.7697),
('75214', 'DALLAS', 'TX', 32.8247, -96.7498),
('75218', 'DALLAS', 'TX', 32.8463, -96.6972),
('75219', 'DALLAS', 'TX', 32.8132, -96.8142),
('75038', 'IRVING', 'TX', 32.8651, -96.9901),
('75039', 'IRVING', 'TX', 32.8876, -96.9399),
('75060', 'IRVING', 'TX', 32.8023, -96.9598),
('75061', 'IRVING', 'TX', 32.8267, -96.9633),
('75062', 'IRVING', 'TX', 32.8479, -96.9740),
('75063', 'IRVING', 'TX', 32.9247, -96.9598);

COMMIT;
