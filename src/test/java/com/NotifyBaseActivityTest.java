/*
 * Tests the jobs a screen starts when it comes to the front, driven through the main screen's
 * lifecycle. The first test checks that messages are fetched again only after ten minutes,
 * measured from a stored time of the last run. The second checks that a failed device registration
 * made offline is reported, and the device registered, once the network returns. The third checks
 * that workout reference data is downloaded. Each test waits on TestSupport.settle so background
 * work is finished before it asserts.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsTest;
import com.garrorex.services.LafFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.ClubSide;
import backend.Recorded;

/** The background jobs every screen of the app runs when it comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class NotifyBaseActivityTest {

    @Test
    public void messagesAreFetchedAgainOnlyOnceTenMinutesHavePassed() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // The message is created after the first fetch, so only a later fetch can bring it into
        // the inbox.
        long id = ClubSide.message("Towel service", "", "", "");
        NotificationsOpenHelper inbox = NotificationsOpenHelper.getInstance(context);

        // A resume within ten minutes of the last run must not fetch; an _id of 0 is what the test
        // reads as not stored.
        home.pause().resume();
        TestSupport.settle();
        assertEquals(0, inbox.getNotification(id)._id);

        // the app reads the wall clock, which a test cannot move: the ten minutes pass on the stored time of the last run
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong("lastShortTime", 0);
        // 601000 ms is ten minutes (600000 ms) plus one second, just past the threshold.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastShortTime", last - 601000).commit();
        home.pause().resume();
        TestSupport.settle();
        assertEquals(id, inbox.getNotification(id)._id);
    }

    @Test
    public void trackingRecordedOfflineIsUploadedWhenBackOnline() throws Exception {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A baseline, because the count is read from the backend's totals rather than from this
        // test alone.
        int before = failures();

        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // nanoTime makes each token new, so the service treats it as a new token.
        Robolectric.setupService(LafFirebaseMessagingService.class).onNewToken("token-offline-" + System.nanoTime());
        TestSupport.settle();
        SharedPreferences prefs = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("DeviceRegistered", false));
        // While offline, the device is not registered and no failure has reached the backend yet.
        assertEquals(before, failures());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A screen coming to the front with the network back runs its background jobs.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // The upload job has to run before the failure that was recorded offline reaches the
        // backend.
        NotificationsTest.runTrackingUpload();
        assertEquals(before + 1, failures());
        // the screen also registered the device with the token kept while offline
        assertTrue(prefs.getBoolean("DeviceRegistered", false));
    }

    @Test
    public void workoutReferenceDataIsDownloadedWithTheHalfHourSyncs() throws Exception {
        TestBackend.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // A stored version above 0 shows the reference data was downloaded when the screen first
        // came up.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getLong("workoutlog.db_version", 0) > 0);
    }

    /** How many failed device registrations the backend has been told of. */
    static int failures() {
        // The count of tracked events with this exact name, or 0 if none.
        return Recorded.tracked("error:RegisteredDevice_Failed");
    }
}
