package com.garrorex.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.TestBackend;
import com.garrorex.app.ClubDBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadClubDBServiceTest {

    /**
     * The club data downloaded (as at first start or login) while a screen's query is open: the
     * query goes on and reads the new clubs, instead of meeting a database closed under it.
     */
    @Test
    public void downloadedClubDataReachesAQueryOpenMeanwhile() throws Exception {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase clubDb = ClubDBOpenHelper.getInstance(app).DB();
        clubDb.execSQL("delete from Club");
        Cursor reading = clubDb.rawQuery("select CLUB_ID from Club", null);

        Thread download = new Thread(new DownloadClubDBService(true));
        download.start();
        download.join();

        assertEquals(3, reading.getCount());
        reading.close();
    }
}
