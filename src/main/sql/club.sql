-- club.sql: source of the bundled assets/club.db read by com.garrorex.app.ClubDBOpenHelper.
--
-- Build: sqlite3 club.db < club.sql
--
-- ClubDBOpenHelper copies assets/club.db into the app's databases directory on first use and opens
-- it with SQLiteDatabase.openDatabase(..., NO_LOCALIZED_COLLATORS); it never checks a version, and
-- with NO_LOCALIZED_COLLATORS no android_metadata table is needed. user_version is set to 1, the
-- version the helper passes to SQLiteOpenHelper.
--
-- Data assumes the app resources brand_id = 1, club_brand_id = 1 and app_variant_id = 1, and the
-- page ids default_homepage_id = 1 and default_side_menu_id = 2 (default_profile_page_id = 3).
--
-- Class dates: ClassSchedule2 holds one row per class per date. ClassTime is midnight UTC of the
-- date in Unix seconds; StartTime and EndTime are the club's wall-clock time written as UTC Unix
-- seconds (the app formats them with a UTC formatter). The rows are generated from weekly slots
-- for the 8 days starting at the date in temp.build_anchor, which is the build date at the clubs
-- (US Central, taken as UTC-6). A build script that needs fixed dates replaces
-- date('now', '-6 hours') below with a literal such as '2025-01-06'.
--
-- The stand-in backend (stubs/server/backend, seed data in Data.java) describes the same world:
-- club ids 1-3, class ids 12-16, 23 and 36, instructor ids 601-604, weekly class schedule ids 101-106,
-- 201-203 and 301-303 (the ids the app sends as ClassSchedulesID), amenity types 1 (racquetball)
-- and 40 (pickleball), service ids 1, 787 and 807, UI categories 1-4. Its wall-clock times are
-- US Central, like the clubs here (UTC -6, DST 1).

PRAGMA user_version = 1;

CREATE TEMP TABLE build_anchor (d TEXT NOT NULL);
INSERT INTO build_anchor (d) VALUES (date('now', '-6 hours'));

BEGIN TRANSACTION;

-- ---------------------------------------------------------------------------------------------
-- Clubs. Club columns are read by position (cursorToClub): 0 CLUB_ID, 1 DESCRIPTION, 2 CITY,
-- 3 ADDRESS, 4 STATE, 5 COUNTRYCODE, 6 ZIP, 7 LAT, 8 LON, 9 PHONE, 12 BRAND_ID, 13 ClubTypeId,
-- 14 ClubType, 15-17 managers. CITY is upper case because the "City, State" searches upper-case
-- the query before comparing.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Club (
    CLUB_ID TEXT NOT NULL PRIMARY KEY,
    DESCRIPTION TEXT NOT NULL,
    CITY TEXT NOT NULL,
    ADDRESS TEXT NOT NULL,
    STATE TEXT NOT NULL,
    COUNTRYCODE TEXT NOT NULL,
    ZIP TEXT NOT NULL,
    LAT REAL NOT NULL,
    LON REAL NOT NULL,
    PHONE TEXT NOT NULL,
    UTC INTEGER NOT NULL,
    DST INTEGER NOT NULL,
    BRAND_ID INTEGER NOT NULL,
    ClubTypeId INTEGER NOT NULL,
    ClubType TEXT NOT NULL,
    OperationsManager TEXT NOT NULL DEFAULT '',
    SalesManager TEXT NOT NULL DEFAULT '',
    TrainingManager TEXT NOT NULL DEFAULT ''
);

INSERT INTO Club VALUES
('1', 'Dallas - Uptown',       'DALLAS', '2500 McKinney Ave',          'TX', 'USA', '75201', 32.7990, -96.8030, '(214) 555-0101', -6, 1, 1, 1, 'Fitness Club', 'Maria Lopez', 'James Carter', 'Sara Kim'),
('2', 'Dallas - Lakewood',     'DALLAS', '6333 E Mockingbird Ln',      'TX', 'USA', '75214', 32.8370, -96.7520, '(214) 555-0102', -6, 1, 1, 1, 'Fitness Club', 'Kevin Nguyen', 'Laura Smith', 'Lee Park'),
('3', 'Irving - Las Colinas',  'IRVING', '5215 N O''Connor Blvd',      'TX', 'USA', '75039', 32.8690, -96.9400, '(972) 555-0103', -6, 1, 1, 1, 'Fitness Club', 'Rachel Kim', 'David Brown', 'Mia Ford');

CREATE TABLE States (
    STATE_ID TEXT NOT NULL PRIMARY KEY,
    STATE TEXT NOT NULL
);

INSERT INTO States VALUES
('TX', 'Texas'),
('OK', 'Oklahoma'),
('LA', 'Louisiana');

CREATE TABLE BrandInfo (
    PublicSiteBrandID INTEGER NOT NULL PRIMARY KEY,
    BrandName TEXT NOT NULL,
    OutOfBrandSuffix TEXT NOT NULL DEFAULT ''
);

INSERT INTO BrandInfo VALUES (1, 'Esporta Fitness', '');

CREATE TABLE ClubManagers (
    EmployeeId INTEGER NOT NULL,
    Name TEXT NOT NULL,
    Title TEXT NOT NULL,
    Club_Id TEXT NOT NULL
);

-- The training managers are personal trainers of the backend (employee ids 502-504).
INSERT INTO ClubManagers VALUES
(101, 'Maria Lopez',   'Operations Manager', '1'),
(102, 'James Carter',  'Sales Manager',      '1'),
(502, 'Sara Kim',      'Training Manager',   '1'),
(201, 'Kevin Nguyen',  'Operations Manager', '2'),
(202, 'Laura Smith',   'Sales Manager',      '2'),
(503, 'Lee Park',      'Training Manager',   '2'),
(301, 'Rachel Kim',    'Operations Manager', '3'),
(302, 'David Brown',   'Sales Manager',      '3'),
(504, 'Mia Ford',      'Training Manager',   '3');

-- ---------------------------------------------------------------------------------------------
-- Hours. Time holds clock times as 'yyyy-MM-dd HH:mm:ss.sss' text on 1900-01-01; TimeID is
-- hour * 4 + minute / 15 + 1 (00:00 is 1, 05:00 is 21, 23:00 is 93).
-- ClubHours: SCHEDULE_TYPE_ID 1 club hours, 2 Kids Klub, 3 and up extra hours (ClubHourType);
-- DAY_ID 1 Sunday .. 7 Saturday. The type 1 row of a day is inserted before its other types,
-- because the day list is built from the type 1 rows.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Time (
    TimeID INTEGER PRIMARY KEY,
    Time TEXT NOT NULL
);

WITH RECURSIVE q(n) AS (SELECT 0 UNION ALL SELECT n + 1 FROM q WHERE n < 95)
INSERT INTO Time (TimeID, Time)
SELECT n + 1, printf('1900-01-01 %02d:%02d:00.000', n / 4, (n % 4) * 15) FROM q;

CREATE TABLE ClubHourType (
    ClubHourType INTEGER PRIMARY KEY,
    DESCRIPTION TEXT NOT NULL
);

INSERT INTO ClubHourType VALUES
(1, 'Club Hours'),
(2, 'Kids Klub'),
(3, 'Pool');

CREATE TABLE ClubHours (
    CLUB_ID TEXT NOT NULL,
    SCHEDULE_TYPE_ID INTEGER NOT NULL,
    DAY_ID INTEGER NOT NULL,
    OPEN_TIME INTEGER NOT NULL,
    CLOSE_TIME INTEGER NOT NULL,
    OPEN24 INTEGER NOT NULL DEFAULT 0,
    CLOSED INTEGER NOT NULL DEFAULT 0
);

-- Club hours 05:00-23:00 Monday to Friday (21, 93), 06:00-22:00 at weekends (25, 89), which
-- hold the backend's court hours (06:00-22:00) and its classes; Kids Klub
-- 08:00-12:00 (33, 49) Monday to Saturday, closed Sunday; pool at club 1 06:00-21:00 (25, 85).
WITH RECURSIVE days(d) AS (SELECT 1 UNION ALL SELECT d + 1 FROM days WHERE d < 7),
clubs(c) AS (VALUES ('1'), ('2'), ('3')),
rows(c, d, t, o, cl, closed) AS (
    SELECT c, d, 1, CASE WHEN d IN (1, 7) THEN 25 ELSE 21 END, CASE WHEN d IN (1, 7) THEN 89 ELSE 93 END, 0
    FROM clubs, days
    UNION ALL
    SELECT c, d, 2, 33, 49, CASE WHEN d = 1 THEN 1 ELSE 0 END FROM clubs, days
    UNION ALL
    SELECT c, d, 3, 25, 85, 0 FROM clubs, days WHERE c = '1'
)
INSERT INTO ClubHours (CLUB_ID, SCHEDULE_TYPE_ID, DAY_ID, OPEN_TIME, CLOSE_TIME, OPEN24, CLOSED)
SELECT c, t, d, o, cl, 0, closed FROM rows ORDER BY c, d, t;

-- Holidays by country; ObservedDate is 'yyyy-MM-dd HH:mm:ss.sss'. No holidays are listed.
CREATE TABLE ClubHoliday (
    ObservedDate TEXT NOT NULL,
    CountryCode TEXT NOT NULL,
    Description TEXT NOT NULL,
    OPEN_TIME INTEGER NOT NULL,
    CLOSE_TIME INTEGER NOT NULL,
    REGULAR_HOURS INTEGER NOT NULL DEFAULT 1,
    CLOSED INTEGER NOT NULL DEFAULT 0,
    KK_OPEN_TIME INTEGER NOT NULL,
    KK_CLOSE_TIME INTEGER NOT NULL,
    KK_REGULAR_HOURS INTEGER NOT NULL DEFAULT 1,
    KK_CLOSED INTEGER NOT NULL DEFAULT 0
);

-- ---------------------------------------------------------------------------------------------
-- Amenities. Amenity is read with select *, so AmenityID and Description come first. Amenity ids
-- 1 and 2 are the court amenities and 40 is pickleball. A ClubAmenity row only says that a club
-- has that kind of amenity: the app lists a club for courts when it has amenity 1 or 2, for
-- pickleball when it has 40, and then asks the backend for the club's courts with AmenityTypeID 1
-- (GetAmenityAvailability) or 40 (GetPickleballSchedule). The courts themselves and their ids
-- come from the backend: racquetball 11, 12 (club 1), 21 (club 2), 31 (club 3); pickleball
-- 41, 42 (club 1), 43 (club 3).
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Amenity (
    AmenityID INTEGER NOT NULL PRIMARY KEY,
    Description TEXT NOT NULL,
    PublicSiteURL TEXT NOT NULL DEFAULT '',
    TrackingIdLoggedIn TEXT NOT NULL DEFAULT '',
    TrackingIdNotLoggedIn TEXT NOT NULL DEFAULT '',
    ImageId INTEGER NOT NULL DEFAULT 0,
    PublicSiteBrandID INTEGER NOT NULL
);

INSERT INTO Amenity VALUES
(1,  'Racquetball Courts',  '', '', '', 0, 1),
(2,  'Basketball Court',    '', '', '', 0, 1),
(3,  'Indoor Pool',         '', '', '', 0, 1),
(4,  'Group Fitness',       '', '', '', 0, 1),
(5,  'Kids Klub',           '', '', '', 0, 1),
(6,  'Sauna',               '', '', '', 0, 1),
(40, 'Pickleball Courts',   '', '', '', 0, 1);

CREATE TABLE ClubAmenity (
    CLUB_ID TEXT NOT NULL,
    AmenityID INTEGER NOT NULL
);

INSERT INTO ClubAmenity VALUES
('1', 1), ('1', 2), ('1', 3), ('1', 4), ('1', 5), ('1', 6), ('1', 40),
('2', 1), ('2', 2), ('2', 4), ('2', 5),
('3', 1), ('3', 4), ('3', 6), ('3', 40);

-- Club-specific amenities with contact details; none are listed.
CREATE TABLE LicensedAmenity (
    LicensedAmenityId INTEGER NOT NULL PRIMARY KEY,
    AmenityId INTEGER NOT NULL,
    Club_Id INTEGER NOT NULL,
    Description TEXT NOT NULL DEFAULT '',
    AmenityEmail TEXT NOT NULL DEFAULT '',
    AmenityHours TEXT NOT NULL DEFAULT '',
    AmenityManagerName TEXT NOT NULL DEFAULT '',
    AmenityName TEXT NOT NULL DEFAULT '',
    AmenityPhone TEXT NOT NULL DEFAULT '',
    MoreInfoUrl TEXT NOT NULL DEFAULT '',
    AmenityShortDescription TEXT NOT NULL DEFAULT '',
    AmenityLongDescription TEXT NOT NULL DEFAULT '',
    AmenityIconId INTEGER NOT NULL DEFAULT 0,
    AmenityServiceId INTEGER NOT NULL DEFAULT 0,
    ShowDetail INTEGER NOT NULL DEFAULT 0,
    ImageId INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE AmenityIcon (
    AmenityIconId INTEGER NOT NULL PRIMARY KEY,
    ICON TEXT NOT NULL
);

-- ---------------------------------------------------------------------------------------------
-- Classes. Class2 is the class table (TABLE_CLASS); BrandedClass holds the per-brand text, with
-- BrandId 0 shared by every brand. Every class has a BrandedClass row, since the class detail
-- lookup reads its first row unchecked. UICategoryId points at SearchClassCategory.CategoryId;
-- the backend sends the same UI category ids (UiCategoryId, UICategoryIDs filter, achievement
-- categories). ClassTypeId is 1 for a group fitness class and 19 for a pool class. StudioName is
-- empty (no studios at these clubs): a named studio makes the class detail show the category of
-- the class it was opened with, which a class found by type does not carry.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE SearchClassCategory (
    CategoryId INTEGER NOT NULL PRIMARY KEY,
    SearchCategoryName TEXT NOT NULL,
    ReserveType INTEGER NOT NULL DEFAULT 0
);

INSERT INTO SearchClassCategory VALUES
(1, 'Cardio',      1),
(2, 'Mind & Body', 0),
(3, 'Dance',       0),
(4, 'Pool',        0);

CREATE TABLE Class2 (
    CLASSES_ID INTEGER NOT NULL PRIMARY KEY,
    NAME TEXT NOT NULL,
    DESCRIPTION TEXT NOT NULL,
    CLASS_CATEGORY_ID INTEGER NOT NULL,
    WHAT_TO_BRING TEXT NOT NULL DEFAULT '',
    CALORIES TEXT NOT NULL DEFAULT '',
    YOUTUBE_ID TEXT NOT NULL DEFAULT '',
    CardioEffort INTEGER NOT NULL DEFAULT 0,
    BalanceEffort INTEGER NOT NULL DEFAULT 0,
    ToneEffort INTEGER NOT NULL DEFAULT 0,
    DanceEffort INTEGER NOT NULL DEFAULT 0,
    ClassTypeId INTEGER NOT NULL DEFAULT 1,
    UICategoryId INTEGER NOT NULL DEFAULT 0
);

INSERT INTO Class2 VALUES
(23, 'Cycle',     'Indoor cycling to music with hills, sprints and intervals.',        1, 'Water bottle, towel',       '400-600', '', 5, 1, 2, 0, 1,  1),
(36, 'Cycle Express', 'A short, fast ride: intervals and a cool-down.',                1, 'Water bottle, towel',       '200-300', '', 5, 1, 1, 0, 1,  1),
(12, 'Yoga',      'Flowing poses for strength, balance and flexibility.',              2, 'Mat, towel',                '200-300', '', 1, 5, 3, 0, 1,  2),
(13, 'Zumba',     'Latin-inspired dance workout for all levels.',                      3, 'Water bottle',              '500-700', '', 4, 2, 2, 5, 1,  3),
(14, 'Pilates',   'Mat work for core strength, posture and control.',                  2, 'Mat, towel',                '200-350', '', 1, 4, 4, 0, 1,  2),
(15, 'Aqua Fit',  'Low-impact cardio and toning in the pool.',                         4, 'Swimsuit, towel',           '300-450', '', 3, 3, 3, 0, 19, 4),
(16, 'Boot Camp', 'Circuits of cardio and strength drills with short rests.',          1, 'Water bottle, towel',       '500-700', '', 5, 2, 4, 0, 1,  1);

CREATE TABLE BrandedClass (
    CLASSES_ID INTEGER NOT NULL,
    BrandId INTEGER NOT NULL,
    NAME TEXT NOT NULL,
    DESCRIPTION TEXT NOT NULL,
    CLASS_CATEGORY_ID INTEGER NOT NULL,
    WHAT_TO_BRING TEXT NOT NULL DEFAULT '',
    CALORIES TEXT NOT NULL DEFAULT '',
    YOUTUBE_ID TEXT NOT NULL DEFAULT '',
    CardioEffort INTEGER NOT NULL DEFAULT 0,
    BalanceEffort INTEGER NOT NULL DEFAULT 0,
    ToneEffort INTEGER NOT NULL DEFAULT 0,
    DanceEffort INTEGER NOT NULL DEFAULT 0,
    GeneralGuidelines TEXT NOT NULL DEFAULT '',
    StudioName TEXT NOT NULL DEFAULT '',
    StudioIconId INTEGER NOT NULL DEFAULT 0,
    ClassVideo TEXT NOT NULL DEFAULT '',
    ClassVideoThumb TEXT NOT NULL DEFAULT '',
    UICategoryID INTEGER NOT NULL DEFAULT 0,
    ClassTypeId INTEGER NOT NULL DEFAULT 1,
    PRIMARY KEY (CLASSES_ID, BrandId)
);

INSERT INTO BrandedClass
SELECT CLASSES_ID, 0, NAME, DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID,
       CardioEffort, BalanceEffort, ToneEffort, DanceEffort,
       'Arrive 5 minutes early.', '', 0, '', '', UICategoryId, ClassTypeId
FROM Class2;

CREATE TABLE InstructorInfo (
    InstructorId INTEGER NOT NULL PRIMARY KEY,
    InstructorName TEXT NOT NULL,
    InstructorTitle TEXT NOT NULL DEFAULT '',
    InstructorBio TEXT NOT NULL DEFAULT ''
);

-- The backend's instructors (InstructorID in its replies, GetTrainerPhoto ids).
INSERT INTO InstructorInfo VALUES
(601, 'Jo Lane',   'Group Fitness Instructor', 'Cycle coach for ten years.'),
(602, 'Max Hill',  'Group Fitness Instructor', 'Dance fitness instructor and former performer.'),
(603, 'Eve Moss',  'Group Fitness Instructor', 'Certified yoga and Pilates teacher who also leads Aqua Fit.'),
(604, 'Raj Patel', 'Group Fitness Instructor', 'Strength coach who loves a good playlist.');

-- Weekly slots, the backend's class schedule: one CLASS_SCHEDULES_ID per slot, the same id on
-- every day the slot runs (Days lists the DAY_IDs, 1 Sunday .. 7 Saturday). Start is the club's
-- wall-clock time, Minutes the length (whole quarter hours, to fit the Time table). Every class
-- takes reservations, as on the backend, from 24 hours before it starts (Minutes_In_Advance); the
-- class detail offers the reservation only for the cycle classes 23 and 36 (club brand 1). 101 and
-- 201 are booked by spot (12 bikes), 106 holds one person (full once someone books), 202 two, and
-- 303 is cancelled tomorrow (see the update after ClassSchedule2).
CREATE TEMP TABLE weekly (
    CLASS_SCHEDULES_ID INTEGER NOT NULL PRIMARY KEY,
    CLUB_ID INTEGER NOT NULL,
    CLASSES_ID INTEGER NOT NULL,
    INSTRUCTOR_ID INTEGER NOT NULL,
    Start TEXT NOT NULL,
    Minutes INTEGER NOT NULL,
    Days TEXT NOT NULL
);

INSERT INTO weekly VALUES
-- club 1
(101, 1, 23, 601, '06:00', 45, '1234567'),  -- Cycle, every day
(102, 1, 12, 603, '09:00', 60, '1234567'),  -- Yoga, every day
(103, 1, 13, 602, '12:00', 60, '246'),      -- Zumba, Mon Wed Fri
(104, 1, 16, 604, '18:00', 45, '35'),       -- Boot Camp, Tue Thu
(105, 1, 15, 603, '19:00', 45, '1234567'),  -- Aqua Fit, every day
(106, 1, 36, 601, '12:00', 30, '1234567'),  -- Cycle Express, every day
-- club 2
(201, 2, 23, 601, '07:00', 45, '1234567'),  -- Cycle, every day
(202, 2, 14, 603, '10:00', 45, '1234567'),  -- Pilates, every day
(203, 2, 12, 603, '17:30', 60, '23456'),    -- Yoga, Mon to Fri
-- club 3
(301, 3, 13, 602, '08:00', 60, '1234567'),  -- Zumba, every day
(302, 3, 16, 604, '12:00', 45, '17'),       -- Boot Camp, Sat Sun
(303, 3, 12, 603, '18:00', 60, '1234567');  -- Yoga, every day

CREATE TEMP TABLE slot (
    CLASS_SCHEDULES_ID INTEGER NOT NULL,
    CLUB_ID INTEGER NOT NULL,
    CLASSES_ID INTEGER NOT NULL,
    INSTRUCTOR_ID INTEGER NOT NULL,
    DAY_ID INTEGER NOT NULL,
    StartMinute INTEGER NOT NULL,
    Duration INTEGER NOT NULL,
    Can_Reserve INTEGER NOT NULL
);

WITH RECURSIVE days(d) AS (SELECT 1 UNION ALL SELECT d + 1 FROM days WHERE d < 7)
INSERT INTO slot
SELECT w.CLASS_SCHEDULES_ID, w.CLUB_ID, w.CLASSES_ID, w.INSTRUCTOR_ID, d,
       CAST(substr(w.Start, 1, 2) AS INTEGER) * 60 + CAST(substr(w.Start, 4, 2) AS INTEGER),
       w.Minutes, 1
FROM weekly w JOIN days ON instr(w.Days, d) > 0;

-- Recurring schedule by weekday, START_TIME and END_TIME are TimeIDs. A slot that runs on several
-- weekdays has one row per weekday, all with its id.
CREATE TABLE ClassSchedule (
    CLASS_SCHEDULES_ID INTEGER NOT NULL,
    CLUB_ID TEXT NOT NULL,
    CLASSES_ID INTEGER NOT NULL,
    INSTRUCTOR_ID INTEGER NOT NULL,
    INSTRUCTOR TEXT NOT NULL DEFAULT '',
    DAY_ID INTEGER NOT NULL,
    START_TIME INTEGER NOT NULL,
    END_TIME INTEGER NOT NULL,
    Can_Reserve INTEGER NOT NULL DEFAULT 0,
    Minutes_In_Advance INTEGER NOT NULL DEFAULT 0,
    SubstituteInstructorId INTEGER NOT NULL DEFAULT 0,
    SubstituteClassId INTEGER NOT NULL DEFAULT 0,
    SubstituteDate TEXT NOT NULL DEFAULT '',
    ClassCanceled INTEGER NOT NULL DEFAULT 0,
    CanceledDate TEXT NOT NULL DEFAULT '',
    PRIMARY KEY (CLASS_SCHEDULES_ID, DAY_ID)
);

INSERT INTO ClassSchedule (CLASS_SCHEDULES_ID, CLUB_ID, CLASSES_ID, INSTRUCTOR_ID, INSTRUCTOR, DAY_ID,
                           START_TIME, END_TIME, Can_Reserve, Minutes_In_Advance)
SELECT s.CLASS_SCHEDULES_ID, CAST(s.CLUB_ID AS TEXT), s.CLASSES_ID, s.INSTRUCTOR_ID, i.InstructorName, s.DAY_ID,
       s.StartMinute / 15 + 1, (s.StartMinute + s.Duration) / 15 + 1, s.Can_Reserve, 1440
FROM temp.slot s JOIN InstructorInfo i ON i.InstructorId = s.INSTRUCTOR_ID;

-- Dated schedule: one row per slot per date in the 8 days from the build anchor.
CREATE TABLE ClassSchedule2 (
    CLASS_SCHEDULES_ID INTEGER NOT NULL,
    CLUB_ID INTEGER NOT NULL,
    CLASSES_ID INTEGER NOT NULL,
    INSTRUCTOR_ID INTEGER NOT NULL,
    DAY_ID INTEGER NOT NULL,
    START_TIME INTEGER NOT NULL,
    END_TIME INTEGER NOT NULL,
    ClassTime INTEGER NOT NULL,
    StartTime INTEGER NOT NULL,
    EndTime INTEGER NOT NULL,
    Can_Reserve INTEGER NOT NULL DEFAULT 0,
    Minutes_In_Advance INTEGER NOT NULL DEFAULT 0,
    SubstituteInstructorId INTEGER NOT NULL DEFAULT 0,
    SubstituteClassId INTEGER NOT NULL DEFAULT 0,
    SubstituteDate TEXT NOT NULL DEFAULT '',
    ClassCanceled INTEGER NOT NULL DEFAULT 0,
    CanceledDate TEXT NOT NULL DEFAULT '',
    CanceledTime TEXT NOT NULL DEFAULT ''
);

WITH RECURSIVE offs(o) AS (SELECT 0 UNION ALL SELECT o + 1 FROM offs WHERE o < 7),
dates(dt, day_id) AS (
    SELECT date(a.d, '+' || o || ' days'), CAST(strftime('%w', date(a.d, '+' || o || ' days')) AS INTEGER) + 1
    FROM offs, temp.build_anchor a
)
INSERT INTO ClassSchedule2 (CLASS_SCHEDULES_ID, CLUB_ID, CLASSES_ID, INSTRUCTOR_ID, DAY_ID, START_TIME, END_TIME,
                            ClassTime, StartTime, EndTime, Can_Reserve, Minutes_In_Advance)
SELECT s.CLASS_SCHEDULES_ID, s.CLUB_ID, s.CLASSES_ID, s.INSTRUCTOR_ID, s.DAY_ID,
       s.StartMinute / 15 + 1, (s.StartMinute + s.Duration) / 15 + 1,
       CAST(strftime('%s', dt) AS INTEGER),
       CAST(strftime('%s', dt) AS INTEGER) + s.StartMinute * 60,
       CAST(strftime('%s', dt) AS INTEGER) + (s.StartMinute + s.Duration) * 60,
       s.Can_Reserve, 1440
FROM temp.slot s JOIN dates ON dates.day_id = s.DAY_ID
ORDER BY 9;

-- The backend cancels slot 303 on the day after its start date; CanceledDate is MM-dd-yyyy.
UPDATE ClassSchedule2
SET ClassCanceled = 1,
    CanceledDate = (SELECT strftime('%m-%d-%Y', date(a.d, '+1 day')) FROM temp.build_anchor a)
WHERE CLASS_SCHEDULES_ID = 303
  AND ClassTime = (SELECT CAST(strftime('%s', date(a.d, '+1 day')) AS INTEGER) FROM temp.build_anchor a);

-- Button and message texts for the reservation status ids sent by the API (ClassSchedule.StatusID,
-- the member's state in that class; the booking button shows only where UserInteractionEnable is 1).
-- The backend sends 1, 2, 3, 4, 6 or 9.
CREATE TABLE ClassScheduleStatus (
    StatusId INTEGER NOT NULL,
    BrandId INTEGER NOT NULL DEFAULT 0,
    Description TEXT NOT NULL,
    ButtonText TEXT NOT NULL,
    MessageText TEXT NOT NULL,
    TextIndicator TEXT NOT NULL,
    TextColor TEXT NOT NULL,
    UserInteractionEnable INTEGER NOT NULL
);

INSERT INTO ClassScheduleStatus VALUES
(0, 0, 'Scheduled',       'Reserve',  'This class does not take reservations.',  '',           '606060', 0),
(1, 0, 'Available',       'Reserve',  '',                                         'Open',       '2E7D32', 1),
(2, 0, 'Reserved',        'Cancel',   'You are booked in this class.',            'Booked',     '1565C0', 1),
(3, 0, 'Full',            'Waitlist', 'This class is full.',                      'Full',       'C62828', 1),
(4, 0, 'Waitlisted',      'Leave',    'You are on the waitlist.',                 'Waitlisted', 'EF6C00', 1),
(5, 0, 'Not yet open',    'Reserve',  'Reservations have not opened yet.',        'Soon',       '606060', 0),
(6, 0, 'Closed',          'Reserve',  'Reservations for this class are closed.',  'Closed',     '606060', 0),
(9, 0, 'Canceled',        'Reserve',  'This class has been canceled.',            'Canceled',   'C62828', 0);

-- ---------------------------------------------------------------------------------------------
-- Texts, links and services. DynamicText is read with select *, so Description is column 1.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE DynamicText (
    TextId TEXT NOT NULL,
    Description TEXT NOT NULL,
    PublicSiteBrandID INTEGER NOT NULL
);

INSERT INTO DynamicText VALUES
('TimeInterval_forSHDPopup',              '7', 1),
('RefreshClassScheduleIntervalInSeconds', '60', 1),
('ClassBookingWindow',                    '7', 1),
('ClassScheduleNotes',                    'Class schedules are subject to change.', 1),
('Book_Page_Title_ForNoSchedule',         'No classes are scheduled for this day.', 1),
('ContactUs_Email',                       'memberservices@example.com', 1),
('ContactUs_EmailNote',                   'We answer emails within two business days.', 1),
('ContactUs_ShowHours',                   '1', 1),
('Amenities_Licensed_Disclaimer_Text',    'Some amenities are run by independent operators.', 1),
('Amenities_LAF/CSC_Disclaimer_Text',     'Amenities vary by club.', 1),
('PrivacyChoice1',                        'You can turn off analytics at any time.', 1),
('Migrate_ESP_LAF',                       'N', 1),
('URL-RenewMembership',                   'https://www.example.com/membership/renew', 1),
('URL-UpdateEFT',                         'https://www.example.com/membership/payment', 1),
('URL-CancelMembership',                  'https://www.example.com/membership/cancel', 1),
('URL-PurchaseGiftCard',                  'https://www.example.com/giftcards', 1),
('GuestPass-TitleText',                   'Try us free for a day', 1),
('GuestPass-TypeId',                      '1', 1),
('GuestPass-AssumptionOfRisk',            'By using the club you accept the risks of physical exercise.', 1),
('GuestPass-Rules',                       'One guest pass per person. Photo ID required.', 1),
('VIPGuestPass-AddNewFlag',               '1', 1),
('VIPGuestPass-TitleText',                'Invite a guest', 1),
('VIPGuestPass-Msg1Text',                 'Your membership lets you bring a guest.', 1),
('SMSVIPButtonText',                      'Text', 1),
('EmailVIPButtonText',                    'Email', 1),
('SMSVIPLink',                            'https://www.example.com/guest', 1),
('SMSVIPMessage',                         'Join me at the club: %%link%%', 1),
('EmailVIPMessage',                       'Join me at the club with this guest pass: %%link%%', 1),
('EmailVIPLinkSubject',                   'Your guest pass', 1),
('VIPSMSEmailSwitch',                     '1', 1),
('PauseCalls-Flag',                       '0', 1),
('PauseCalls-Text',                       'Call your club to pause your membership.', 1),
('PauseCalls-URL',                        '', 1),
('TrainingVideoRefreshTime',              '360', 1),
('Workout_CheckForReservationsFrequency', '15', 1),
('Workout_SendDataToBackendFrequency',    '15', 1);

CREATE TABLE MobileAppLinks (
    Name TEXT NOT NULL,
    Category TEXT NOT NULL,
    Screen TEXT NOT NULL,
    IsLoggedin INTEGER NOT NULL,
    Sequence INTEGER NOT NULL,
    Text TEXT NOT NULL,
    URL TEXT NOT NULL,
    PublicSiteBrandID INTEGER NOT NULL
);

INSERT INTO MobileAppLinks VALUES
('Social_Facebook',  'Social', 'Buzz', 0, 1, 'Facebook',  'https://www.example.com/social/facebook', 1),
('Social_Facebook',  'Social', 'Buzz', 1, 1, 'Facebook',  'https://www.example.com/social/facebook', 1),
('Social_Instagram', 'Social', 'Buzz', 0, 2, 'Instagram', 'https://www.example.com/social/instagram', 1),
('Social_Instagram', 'Social', 'Buzz', 1, 2, 'Instagram', 'https://www.example.com/social/instagram', 1),
('URL_TermsAndConditions', 'Legal', 'About', 0, 1, 'Terms and Conditions', 'https://www.example.com/terms', 1),
('URL_TermsAndConditions', 'Legal', 'About', 1, 1, 'Terms and Conditions', 'https://www.example.com/terms', 1),
('URL_PrivacyPolicy',      'Legal', 'About', 0, 2, 'Privacy Policy',       'https://www.example.com/privacy', 1),
('URL_PrivacyPolicy',      'Legal', 'About', 1, 2, 'Privacy Policy',       'https://www.example.com/privacy', 1),
('URL_LoginVideo',         'Login', 'Login', 0, 1, 'Getting started',      'https://www.example.com/videos/getting-started', 1),
('URL_HSR',                'Guest', 'FreePass', 0, 1, 'Health and safety', 'https://www.example.com/health-safety', 1),
('URL_HSR',                'Guest', 'FreePass', 1, 1, 'Health and safety', 'https://www.example.com/health-safety', 1),
('URL_PTVideo',            'VIDEOTRAINING', 'VideoTraining_PT', 1, 1, '<a href="https://www.example.com/pt">Meet our trainers</a>', 'https://www.example.com/pt', 1);

CREATE TABLE MemberFlags (
    RefID INTEGER NOT NULL,
    UIDescription TEXT NOT NULL,
    UIDisplayFlag INTEGER NOT NULL,
    PublicSiteBrandID INTEGER NOT NULL,
    Sequence INTEGER NOT NULL
);

-- Service ids of the backend's ServiceList ("1,<AccessList>"): 1 club access, 787 cycle studio
-- (spot-booked Cycle classes), 807 pickleball.
INSERT INTO MemberFlags VALUES
(1,   'Club Access',  1, 1, 1),
(787, 'Cycle Studio', 1, 1, 2),
(807, 'Pickleball',   1, 1, 3);

-- ---------------------------------------------------------------------------------------------
-- Images and gallery (their rows are further down, with the content tiles) and achievements. An
-- achievement category is a UI category (SearchClassCategory), as the backend counts attended
-- classes by UI category; its types 1-4 are the milestones of 1, 5, 10 and 25 classes. Every
-- milestone shows badge 301 once reached and badge 302 until then (Images rows further down).
-- ---------------------------------------------------------------------------------------------

CREATE TABLE Images (
    ImageId INTEGER NOT NULL PRIMARY KEY,
    Type INTEGER NOT NULL,
    BaseURL TEXT NOT NULL DEFAULT '',
    ImageNameAndroid TEXT NOT NULL DEFAULT '',
    Branded INTEGER NOT NULL DEFAULT 0,
    PlatformSpecific INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE Gallery (
    GalleryID INTEGER NOT NULL PRIMARY KEY,
    BrandID INTEGER NOT NULL,
    ImageId INTEGER NOT NULL,
    ImageName TEXT NOT NULL DEFAULT '',
    ImageDescription TEXT NOT NULL DEFAULT '',
    Sequence INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE AchievementCategory (
    Category INTEGER NOT NULL PRIMARY KEY,
    Name TEXT NOT NULL,
    Seq INTEGER NOT NULL
);

CREATE TABLE AchievementType (
    Category INTEGER NOT NULL,
    Type INTEGER NOT NULL,
    Name TEXT NOT NULL,
    AchievementBadgeId INTEGER NOT NULL DEFAULT 0,
    DefaultBadgeID INTEGER NOT NULL DEFAULT 0,
    Seq INTEGER NOT NULL,
    TrophyDescription TEXT NOT NULL DEFAULT ''
);

INSERT INTO AchievementCategory VALUES
(1, 'Cardio',      1),
(2, 'Mind & Body', 2),
(3, 'Dance',       3),
(4, 'Pool',        4);

WITH milestones(t, n) AS (VALUES (1, 1), (2, 5), (3, 10), (4, 25))
INSERT INTO AchievementType (Category, Type, Name, AchievementBadgeId, DefaultBadgeID, Seq, TrophyDescription)
SELECT ac.Category, m.t,
       CASE m.n WHEN 1 THEN 'First class' ELSE m.n || ' classes' END,
       301, 302, m.t,
       CASE m.n WHEN 1 THEN 'Your first ' || ac.Name || ' class!' ELSE m.n || ' ' || ac.Name || ' classes!' END
FROM AchievementCategory ac, milestones m
ORDER BY ac.Category, m.t;

-- ---------------------------------------------------------------------------------------------
-- Home page layout. A page (HomePage_PageSection.PageId) lists sections per login state; a
-- section's tiles are HomePage_ItemParm rows with that SectionId and ParentId 0, each naming an
-- HomePage_Item (its ControlType picks the tile widget in HomepageLib.getItem) and an
-- HomePage_Parm (texts, colors without '#', web link). BrandId 0 applies to every brand; every
-- row uses VersionId 1, which covers Android variant ids 0 to 9999.
-- Page 1 is the home page, page 2 the side menu (drawer), page 3 the profile page.
-- ---------------------------------------------------------------------------------------------

CREATE TABLE HomePage_Version (
    VersionId INTEGER NOT NULL PRIMARY KEY,
    StartVariantId INTEGER NOT NULL,
    EndVariantId INTEGER NOT NULL,
    Platform TEXT NOT NULL
);

INSERT INTO HomePage_Version VALUES (1, 0, 9999, 'android');

CREATE TABLE HomePage_Section (
    SectionId INTEGER NOT NULL PRIMARY KEY,
    Name TEXT NOT NULL,
    Type TEXT NOT NULL,
    UserIsLoggedIn INTEGER NOT NULL,
    UserCanCustomize INTEGER NOT NULL
);

INSERT INTO HomePage_Section VALUES
(10, 'Banner',       'banner',   0, 0),
(11, 'GuestTiles',   'homepage', 0, 0),
(12, 'GuestNavBar',  'navbar',   0, 0),
(20, 'MemberBanner', 'banner',   1, 0),
(21, 'MemberTiles',  'homepage', 1, 1),
(22, 'MemberNavBar', 'navbar',   1, 1),
(30, 'GuestMenu',    'menu',     0, 0),
(31, 'MemberMenu',   'menu',     1, 1),
(40, 'Profile',      'homepage', 1, 0);

CREATE TABLE HomePage_PageSection (
    PageSectionId INTEGER NOT NULL PRIMARY KEY,
    PageId INTEGER NOT NULL,
    SectionId INTEGER NOT NULL,
    BrandId INTEGER NOT NULL,
    VersionId INTEGER NOT NULL,
    Platform TEXT NOT NULL DEFAULT '',
    LoggedIn INTEGER NOT NULL,
    Seq INTEGER NOT NULL,
    LayoutType TEXT NOT NULL,
    backgroundColorStart TEXT NOT NULL DEFAULT '',
    backgroundColorEnd TEXT NOT NULL DEFAULT '',
    Rows INTEGER NOT NULL DEFAULT 0,
    Columns INTEGER NOT NULL DEFAULT 0
);

INSERT INTO HomePage_PageSection VALUES
-- home page, guest
(1,  1, 10, 0, 1, '', 0, 1, 'single', '', '', 1, 1),
(2,  1, 11, 0, 1, '', 0, 2, 'grid',   '', '', 3, 2),
(3,  1, 12, 0, 1, '', 0, 3, 'single', '', '', 1, 4),
-- home page, member
(4,  1, 20, 0, 1, '', 1, 1, 'single', '', '', 1, 1),
(5,  1, 21, 0, 1, '', 1, 2, 'grid',   '', '', 3, 2),
(6,  1, 22, 0, 1, '', 1, 3, 'single', '', '', 1, 4),
-- side menu
(7,  4, 30, 0, 1, '', 0, 1, 'v-list', '', '', 0, 1),
(8,  4, 31, 0, 1, '', 1, 1, 'v-list', '', '', 0, 1),
-- profile page
(9,  5, 40, 0, 1, '', 1, 1, 'v-list', '', '', 0, 1),
-- the other home-page styles of the Home menu: 2 live tiles, 3 clean look, 6 club studio, 7 buttons
-- (HomepageLib builds live tiles for a 'table' section named 'livetiles'; guest rows are further down)
(10, 2, 23, 0, 1, '', 1, 2, 'table', '', '', 3, 2),
(11, 2, 22, 0, 1, '', 1, 3, 'single', '', '', 1, 4),
(12, 3, 21, 0, 1, '', 1, 2, 'v-list', '', '', 1, 2),
(13, 3, 22, 0, 1, '', 1, 3, 'single', '', '', 1, 4),
(14, 6, 21, 0, 1, '', 1, 2, 'table', '', '', 2, 2),
(15, 6, 22, 0, 1, '', 1, 3, 'single', '', '', 1, 4),
(16, 7, 21, 0, 1, '', 1, 2, 'h-list', '', '', 1, 2),
(17, 7, 22, 0, 1, '', 1, 3, 'single', '', '', 1, 4);

CREATE TABLE HomePage_Item (
    ItemId INTEGER NOT NULL PRIMARY KEY,
    ControlType TEXT NOT NULL,
    Name TEXT NOT NULL
);

INSERT INTO HomePage_Item VALUES
(1,  'home',               'Home'),
(2,  'findclub',           'Find a Club'),
(3,  'findclass',          'Find a Class'),
(4,  'findclass_shortcut', 'Classes Near Me'),
(5,  'guestpass',          'Free Guest Pass'),
(6,  'login',              'Log In'),
(7,  'about',              'About'),
(8,  'contactus',          'Contact Us'),
(9,  'weblink',            'Web Link'),
(10, 'membershipcard',     'Membership Card'),
(11, 'reserve',            'Reserve'),
(12, 'myschedule',         'My Schedule'),
(13, 'favorites',          'Favorites'),
(14, 'giftcard',           'Gift Cards'),
(15, 'myaccount',          'My Account'),
(16, 'myprofile',          'My Profile'),
(17, 'mymembership',       'My Membership'),
(18, 'commsettings',       'Communication Settings'),
(19, 'workoutcalendar',    'Workout Journal');

CREATE TABLE HomePage_Parm (
    ParmId INTEGER NOT NULL PRIMARY KEY,
    IconName TEXT NOT NULL DEFAULT '',
    TextLine1 TEXT NOT NULL DEFAULT '',
    TextLine1Color TEXT NOT NULL DEFAULT '',
    TextLine2 TEXT NOT NULL DEFAULT '',
    TextLine2Color TEXT NOT NULL DEFAULT '',
    BorderColor TEXT NOT NULL DEFAULT '',
    IconColor TEXT NOT NULL DEFAULT '',
    BackgroundColor TEXT NOT NULL DEFAULT '',
    WebLinkId TEXT,
    AllowedForService TEXT NOT NULL DEFAULT '',
    Data TEXT NOT NULL DEFAULT ''
);

-- AllowedForService '' shows a tile to everyone; a comma-separated list of service ids limits it.
-- Data is the tile's parameter; the findclass_shortcut tile reads it as a UI category id (0: all).
INSERT INTO HomePage_Parm (ParmId, IconName, TextLine1, TextLine1Color, TextLine2, TextLine2Color,
                           BorderColor, IconColor, BackgroundColor, WebLinkId, AllowedForService, Data) VALUES
(1,  'home',           'Home',            'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(2,  'findclub',       'Find a Club',     'FFFFFF', 'Clubs near you',      'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(3,  'findclass',      'Find a Class',    'FFFFFF', 'Group fitness',       'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(4,  'findclass',      'Classes',         'FFFFFF', 'Starting soon',       'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', '0'),
(5,  'guestpass',      'Free Guest Pass', 'FFFFFF', 'Try us for a day',    'D0D7E1', 'C8102E', 'FFFFFF', 'C8102E', NULL,      '', ''),
(6,  'login',          'Log In',          'FFFFFF', 'Members',             'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(7,  'about',          'About',           'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(8,  'contactus',      'Contact Us',      'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(9,  'join',           'Join Now',        'FFFFFF', 'Membership options',  'D0D7E1', 'C8102E', 'FFFFFF', 'C8102E', 'JoinNow', '', ''),
(10, 'membershipcard', 'Check In',        'FFFFFF', 'Membership card',     'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(11, 'reserve',        'Reserve',         'FFFFFF', 'Book a class',        'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(12, 'myschedule',     'My Schedule',     'FFFFFF', 'Upcoming bookings',   'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(13, 'favorites',      'Favorites',       'FFFFFF', 'Clubs and classes',   'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(14, 'giftcard',       'Gift Cards',      'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(15, 'myaccount',      'My Account',      'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(16, 'myprofile',      'My Profile',      'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(17, 'mymembership',   'My Membership',   'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(18, 'commsettings',   'Notifications',   'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(19, 'workoutcalendar', 'Workout Journal', 'FFFFFF', 'Log your workouts',  'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL,      '', '');

CREATE TABLE HomePage_ItemParm (
    ItemParmId INTEGER NOT NULL PRIMARY KEY,
    SectionId INTEGER NOT NULL,
    ParentId INTEGER NOT NULL DEFAULT 0,
    ItemId INTEGER NOT NULL,
    ParmId INTEGER NOT NULL,
    BrandId INTEGER NOT NULL,
    VersionId INTEGER NOT NULL,
    Platform TEXT NOT NULL DEFAULT '',
    Status INTEGER NOT NULL DEFAULT 0,
    Row INTEGER NOT NULL,
    Col INTEGER NOT NULL,
    Alternate INTEGER NOT NULL DEFAULT 0,
    ImageId INTEGER NOT NULL DEFAULT 0
);

INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, BrandId, VersionId, Platform, Status, Row, Col, Alternate, ImageId) VALUES
-- guest home tiles (section 11)
(1101, 11, 0, 2,  2,  0, 1, '', 0, 1, 1, 0, 0),
(1102, 11, 0, 4,  4,  0, 1, '', 0, 1, 2, 0, 0),
(1103, 11, 0, 5,  5,  0, 1, '', 0, 2, 1, 0, 0),
(1104, 11, 0, 9,  9,  0, 1, '', 0, 2, 2, 0, 0),
(1105, 11, 0, 6,  6,  0, 1, '', 0, 3, 1, 0, 0),
(1106, 11, 0, 8,  8,  0, 1, '', 0, 3, 2, 0, 0),
-- guest bottom bar (section 12)
(1201, 12, 0, 1,  1,  0, 1, '', 0, 1, 1, 0, 0),
(1202, 12, 0, 2,  2,  0, 1, '', 0, 1, 2, 0, 0),
(1203, 12, 0, 4,  4,  0, 1, '', 0, 1, 3, 0, 0),
(1204, 12, 0, 6,  6,  0, 1, '', 0, 1, 4, 0, 0),
-- member home tiles (section 21)
(2101, 21, 0, 10, 10, 0, 1, '', 0, 1, 1, 0, 0),
(2102, 21, 0, 11, 11, 0, 1, '', 0, 1, 2, 0, 0),
(2103, 21, 0, 12, 12, 0, 1, '', 0, 2, 1, 0, 0),
(2104, 21, 0, 4,  4,  0, 1, '', 0, 2, 2, 0, 0),
(2105, 21, 0, 13, 13, 0, 1, '', 0, 3, 1, 0, 0),
(2106, 21, 0, 14, 14, 0, 1, '', 0, 3, 2, 0, 0),
(2107, 21, 0, 19, 19, 0, 1, '', 0, 4, 1, 0, 0),
-- member bottom bar (section 22)
(2201, 22, 0, 1,  1,  0, 1, '', 0, 1, 1, 0, 0),
(2202, 22, 0, 10, 10, 0, 1, '', 0, 1, 2, 0, 0),
(2203, 22, 0, 11, 11, 0, 1, '', 0, 1, 3, 0, 0),
(2204, 22, 0, 2,  2,  0, 1, '', 0, 1, 4, 0, 0),
-- guest side menu (section 30)
(3001, 30, 0, 2,  2,  0, 1, '', 0, 1, 1, 0, 0),
(3002, 30, 0, 3,  3,  0, 1, '', 0, 2, 1, 0, 0),
(3003, 30, 0, 5,  5,  0, 1, '', 0, 3, 1, 0, 0),
(3004, 30, 0, 7,  7,  0, 1, '', 0, 4, 1, 0, 0),
(3005, 30, 0, 8,  8,  0, 1, '', 0, 5, 1, 0, 0),
(3006, 30, 0, 6,  6,  0, 1, '', 0, 6, 1, 0, 0),
-- member side menu (section 31)
(3101, 31, 0, 2,  2,  0, 1, '', 0, 1, 1, 0, 0),
(3102, 31, 0, 3,  3,  0, 1, '', 0, 2, 1, 0, 0),
(3103, 31, 0, 12, 12, 0, 1, '', 0, 3, 1, 0, 0),
(3104, 31, 0, 13, 13, 0, 1, '', 0, 4, 1, 0, 0),
(3105, 31, 0, 15, 15, 0, 1, '', 0, 5, 1, 0, 0),
(3106, 31, 0, 7,  7,  0, 1, '', 0, 6, 1, 0, 0),
(3107, 31, 0, 8,  8,  0, 1, '', 0, 7, 1, 0, 0),
(3117, 31, 0, 16, 16, 0, 1, '', 0, 17, 1, 0, 0),
-- profile page (section 40)
(4001, 40, 0, 16, 16, 0, 1, '', 0, 1, 1, 0, 0),
(4002, 40, 0, 17, 17, 0, 1, '', 0, 2, 1, 0, 0),
(4003, 40, 0, 18, 18, 0, 1, '', 0, 3, 1, 0, 0);

-- Live tiles (home style 2): section 23, named 'LiveTiles', whose tiles show the member's current
-- name and status, unread messages and bookings. Guests keep their tiles and bar in every style,
-- and the profile page shows the member bar.
INSERT INTO HomePage_Section VALUES (23, 'LiveTiles', 'homepage', 1, 0);

INSERT INTO HomePage_Item VALUES
(40, 'welcomestatus', 'Welcome'),
(41, 'messages',      'Messages');

INSERT INTO HomePage_Parm (ParmId, IconName, TextLine1, TextLine1Color, TextLine2, TextLine2Color,
                           BorderColor, IconColor, BackgroundColor, WebLinkId, AllowedForService, Data) VALUES
(40, 'membership',     'Welcome',         'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', ''),
(41, 'messages_small', 'Messages',        'FFFFFF', '',                    '',       '1B365D', 'FFFFFF', '1B365D', NULL,      '', '');

INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, BrandId, VersionId, Platform, Status, Row, Col, Alternate, ImageId) VALUES
(2301, 23, 0, 40, 40, 0, 1, '', 0, 1, 1, 0, 0),
(2302, 23, 0, 41, 41, 0, 1, '', 0, 1, 2, 0, 0),
(2303, 23, 0, 10, 10, 0, 1, '', 0, 2, 1, 0, 0),
(2304, 23, 0, 12, 12, 0, 1, '', 0, 2, 2, 0, 0),
(2305, 23, 0, 11, 11, 0, 1, '', 0, 3, 1, 0, 0),
(2306, 23, 0, 13, 13, 0, 1, '', 0, 3, 2, 0, 0),
-- member bottom bar: messages as its fifth button (it carries the unread badge)
(2205, 22, 0, 41, 41, 0, 1, '', 0, 1, 5, 0, 0);

INSERT INTO HomePage_PageSection VALUES
(18, 2, 11, 0, 1, '', 0, 2, 'table',  '', '', 3, 2),
(19, 2, 12, 0, 1, '', 0, 3, 'single', '', '', 1, 4),
(20, 3, 11, 0, 1, '', 0, 2, 'v-list', '', '', 1, 2),
(21, 3, 12, 0, 1, '', 0, 3, 'single', '', '', 1, 4),
(22, 6, 11, 0, 1, '', 0, 2, 'table',  '', '', 2, 2),
(23, 6, 12, 0, 1, '', 0, 3, 'single', '', '', 1, 4),
(24, 7, 11, 0, 1, '', 0, 2, 'h-list', '', '', 1, 2),
(25, 7, 12, 0, 1, '', 0, 3, 'single', '', '', 1, 4),
(26, 5, 22, 0, 1, '', 1, 2, 'single', '', '', 1, 4);

-- Tiles offered when a user customizes a section; none are listed.
CREATE TABLE HomePage_SectionItems (
    SectionId INTEGER NOT NULL,
    ItemParmId INTEGER NOT NULL
);

CREATE TABLE HomePage_WebLinks (
    WebLinkId TEXT NOT NULL,
    BrandId INTEGER NOT NULL,
    VersionId INTEGER NOT NULL,
    Text TEXT NOT NULL,
    URL TEXT NOT NULL
);

INSERT INTO HomePage_WebLinks VALUES
('JoinNow', 0, 1, 'Join Now', 'https://www.example.com/join');

-- ---------------------------------------------------------------------------------------------
-- Content tiles of the member side menu (section 31): on-demand videos, gallery, social links,
-- achievements, the heart-rate partner and a "Partner Programs" choice whose children (ParentId
-- 3110) open the partner landing pages the backend names in the member's MyZone data; a text
-- tile on the profile page (section 40). The member menu, the member tiles and the member bottom
-- bar (sections 31, 21, 22) are UserCanCustomize 1: Settings orders them (ConfigureDrawerActivity,
-- ConfigureHomePageActivity, ConfigureBottomNavActivity) and HomepageLib applies the saved order.
-- The gallery's pictures are Images rows of type 2 (ImagesDBOpenHelper.imageType.Gallery), which
-- the app downloads from BaseURL + ImageNameAndroid when it installs this database.
-- ---------------------------------------------------------------------------------------------

INSERT INTO HomePage_Item VALUES
(901, 'studiozone',           'Studio Zone'),
(902, 'athomeworkouts',       'At-Home Workouts'),
(903, 'gallery',              'Gallery'),
(904, 'social',               'Social'),
(905, 'myachievement',        'Achievements'),
(906, 'mystats',              'My Stats'),
(907, 'myzone',               'MYZONE'),
(908, 'heartmonitor',         'Heart Rate Monitor'),
(909, 'choice',               'Partner Programs'),
(910, 'hiit',                 'HIIT'),
(911, 'hotyoga',              'Hot Yoga'),
(912, 'stretch',              'Stretch'),
(913, 'groupersonaltraining', 'Group Training'),
(914, 'pilates',              'Pilates'),
(915, 'ncfit',                'NCFIT'),
(916, 'text',                 'Text');

INSERT INTO HomePage_Parm (ParmId, IconName, TextLine1, TextLine1Color, TextLine2, TextLine2Color,
                           BorderColor, IconColor, BackgroundColor, WebLinkId, AllowedForService, Data) VALUES
(901, '',                  'Studio Zone',        'FFFFFF', 'On-demand classes',  'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(902, '',                  'At-Home Workouts',   'FFFFFF', 'Train with our PTs', 'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(903, '',                  'Gallery',            'FFFFFF', 'Our clubs',          'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(904, '',                  'Social',             'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(905, '',                  'Achievements',       'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(906, '',                  'My Stats',           'FFFFFF', 'Classes attended',   'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(907, '',                  'MYZONE',             'FFFFFF', 'Heart-rate partner', 'D0D7E1', '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(908, '',                  'Heart Rate Monitor', 'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(909, '',                  'Partner Programs',   'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(910, '',                  'HIIT',               'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(911, '',                  'Hot Yoga',           'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(912, '',                  'Stretch',            'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(913, '',                  'Group Training',     'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(914, '',                  'Pilates',            'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(915, '',                  'NCFIT',              'FFFFFF', '',                   '',       '1B365D', 'FFFFFF', '1B365D', NULL, '', ''),
(916, '',                  '<b>Questions?</b> Ask at the front desk of any club.', '', '', '', '', '', 'FFFFFF', NULL, '', '');

INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, BrandId, VersionId, Platform, Status, Row, Col, Alternate, ImageId) VALUES
(3108, 31, 0,    901, 901, 0, 1, '', 0, 8,  1, 0, 0),
(3109, 31, 0,    902, 902, 0, 1, '', 0, 9,  1, 0, 0),
(3110, 31, 0,    909, 909, 0, 1, '', 0, 10, 1, 0, 0),
(3111, 31, 0,    903, 903, 0, 1, '', 0, 11, 1, 0, 0),
(3112, 31, 0,    904, 904, 0, 1, '', 0, 12, 1, 0, 0),
(3113, 31, 0,    905, 905, 0, 1, '', 0, 13, 1, 0, 0),
(3114, 31, 0,    906, 906, 0, 1, '', 0, 14, 1, 0, 0),
(3115, 31, 0,    907, 907, 0, 1, '', 0, 15, 1, 0, 0),
(3116, 31, 0,    908, 908, 0, 1, '', 0, 16, 1, 0, 0),
(3121, 31, 3110, 910, 910, 0, 1, '', 0, 1,  1, 0, 0),
(3122, 31, 3110, 911, 911, 0, 1, '', 0, 2,  1, 0, 0),
(3123, 31, 3110, 912, 912, 0, 1, '', 0, 3,  1, 0, 0),
(3124, 31, 3110, 913, 913, 0, 1, '', 0, 4,  1, 0, 0),
(3125, 31, 3110, 914, 914, 0, 1, '', 0, 5,  1, 0, 0),
(3126, 31, 3110, 915, 915, 0, 1, '', 0, 6,  1, 0, 0),
(4004, 40, 0,    916, 916, 0, 1, '', 0, 4,  1, 0, 0);

-- The backend draws these pictures (stubs/server/backend, Data.java gallery).
INSERT INTO Images (ImageId, Type, BaseURL, ImageNameAndroid, Branded, PlatformSpecific) VALUES
(201, 2, 'http://localhost:8765/Data/Gallery/', 'uptown-lobby.jpg',    0, 0),
(202, 2, 'http://localhost:8765/Data/Gallery/', 'lakewood-studio.jpg', 0, 0),
(203, 2, 'http://localhost:8765/Data/Gallery/', 'lascolinas-pool.jpg', 0, 0),
-- achievement badges (image type 9, AchievmentBadge): reached, not reached
(301, 9, 'http://localhost:8765/Data/Gallery/', 'badge-reached.jpg',     0, 0),
(302, 9, 'http://localhost:8765/Data/Gallery/', 'badge-not-reached.jpg', 0, 0);

-- A gallery row's GalleryID is its picture's ImageId: the app keeps the downloaded Gallery pictures
-- whose id is a GalleryID (ImagesDBOpenHelper.removeUnusedImages) and shows each row's ImageId.
INSERT INTO Gallery (GalleryID, BrandID, ImageId, ImageName, ImageDescription, Sequence) VALUES
(201, 1, 201, 'uptown-lobby.jpg',    'Dallas - Uptown: the lobby',          1),
(202, 1, 202, 'lakewood-studio.jpg', 'Dallas - Lakewood: the cycle studio', 2),
(203, 1, 203, 'lascolinas-pool.jpg', 'Irving - Las Colinas: the pool',      3);

COMMIT;

DROP TABLE temp.slot;
DROP TABLE temp.weekly;
DROP TABLE temp.build_anchor;
