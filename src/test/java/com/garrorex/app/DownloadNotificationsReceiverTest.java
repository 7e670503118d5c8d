/*
 * Checks that the download broadcast fetches a message the club side has just created for a
 * signed-in member and stores it locally as unread. It signs the member in, sends the receiver its
 * Process action, waits for the background download, then reads the row by the id the club side
 * returned.
 */
package com.garrorex.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ClubSide;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationsReceiverTest {

    @Test
    public void itsBroadcastDownloadsTheMembersNewMessages() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        long id = ClubSide.message("Sauna maintenance", "", "", "");

        context.sendBroadcast(new Intent(context, DownloadNotificationsReceiver.class).setAction(DownloadNotificationsReceiver.Process));
        TestSupport.settle();
        Notification stored = NotificationsOpenHelper.getInstance(context).getNotification(id);
        assertEquals("Sauna maintenance", stored.Title);
        // Viewed is expected to stay 0, so storing the download does not count as opening the
        // message.
        assertEquals(0, stored.Viewed);
    }
}
