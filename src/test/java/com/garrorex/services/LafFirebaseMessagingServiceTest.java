/*
 * Sends data messages to LafFirebaseMessagingService the way the push service delivers them, and
 * checks each place a message shows: the inbox screen, the local badge broadcast, the home-screen
 * widget and the notification tray. The first test inserts, updates and deletes one message in
 * that order for a logged-in member, comparing against the unread count it had beforehand. The
 * second test checks three cases: a repeated insert keeps the first message, a type other than msg
 * stores nothing, and a message whose end date has passed cannot be opened from its notification.
 */
package com.garrorex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TestSupport;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.notifications.NotificationsGeneralActivity;
import com.garrorex.garrorex.widgets.HomeScreen;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LafFirebaseMessagingServiceTest {

    /**
     * Holds the last badge count broadcast, and stays -1 until the receiver gets one.
     */
    int badge = -1;

    /** A data message as the push service hands it over. */
    static void push(String action, long id, String title) {
        // Short form with type msg and no end date.
        push("msg", action, id, title, "");
    }

    static void push(String type, String action, long id, String title, String endDate) {
        Bundle data = new Bundle();
        // Every value goes in as a string, as in a push payload; MessageId also becomes the tray
        // notification id checked below.
        data.putString("Type", type);
        data.putString("EndDate", endDate);
        data.putString("Action", action);
        data.putString("MessageId", String.valueOf(id));
        data.putString("Title", title);
        data.putString("Summary", "Summary of " + title);
        // A new service is set up for each push.
        Robolectric.setupService(LafFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushedMessagesInsertUpdateAndDeleteChangeInboxBadgeAndWidget() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                badge = intent.getIntExtra("badge_count", -1);
            }
        }, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        int widget = HomeScreen.place(LAFWidget.class, R.layout.laf_widget);
        View inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get().getWindow().getDecorView();
        TestSupport.settle();
        // Baseline unread count for this member; the checks below are relative to it.
        int unread = badge;
        assertTrue(unread >= 2);

        // A message id that changes from run to run, between 800000 and 899999 when nanoTime is
        // positive.
        long id = 800000 + System.nanoTime() % 100000;
        HomeScreen.forget();
        push("i", id, "Flash sale");
        TestSupport.settle();
        assertTrue(TestSupport.texts(inbox).toString(), TestSupport.texts(inbox).contains("Flash sale"));
        // An insert raises the badge by one.
        assertEquals(unread + 1, badge);
        assertTrue(TestSupport.texts(HomeScreen.redraw(LAFWidget.class, widget)).contains("Unread messages: " + (unread + 1)));
        NotificationManager tray = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tray notification is keyed by the message id cast to int and carries the pushed
        // Title.
        assertEquals("Flash sale", shadowOf(tray).getNotification((int) id).extras.getCharSequence("android.title").toString());

        push("u", id, "Flash sale extended");
        TestSupport.settle();
        List<String> texts = TestSupport.texts(inbox);
        // An update replaces the title in place rather than adding a second row.
        assertTrue(texts.toString(), texts.contains("Flash sale extended") && !texts.contains("Flash sale"));

        HomeScreen.forget();
        push("d", id, "");
        TestSupport.settle();
        assertTrue(!TestSupport.texts(inbox).contains("Flash sale extended"));
        // A delete brings the badge, the widget count and the tray back to where they were before
        // the insert.
        assertEquals(unread, badge);
        assertTrue(TestSupport.texts(HomeScreen.redraw(LAFWidget.class, widget)).contains("Unread messages: " + unread));
        assertEquals(null, shadowOf(tray).getNotification((int) id));
    }

    @Test
    public void repeatedAndOtherPushesLeaveTheInboxAndAnExpiredMessageCannotBeOpened() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        NotificationsOpenHelper inbox = NotificationsOpenHelper.getInstance(context);
        long id = 810000 + System.nanoTime() % 100000;
        push("i", id, "Spin class moved");
        push("i", id, "Spin class moved again");
        // A second insert with an id already stored keeps the first title.
        assertEquals("Spin class moved", inbox.getNotification(id).Title);
        push("promo", "i", id + 1, "Not a message", "");
        // A type other than msg stores nothing; the test takes an _id of 0 from getNotification to
        // mean no such message.
        assertEquals(0, inbox.getNotification(id + 1)._id);

        // An EndDate in the past makes the message expired by the time it is opened.
        push("msg", "i", id + 2, "Old offer", "2000-01-01T00:00:00");
        NotificationManager tray = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent the notification would fire when tapped, read from its PendingIntent.
        Intent tapped = shadowOf(shadowOf(tray).getNotification((int) (id + 2)).contentIntent).getSavedIntent();
        // the screen finishes as it starts, so the system does not resume it
        Activity message = Robolectric.buildActivity(NotificationsGeneralActivity.class, tapped).create().start().get();
        assertEquals("This message is no longer valid.", ShadowToast.getTextOfLatestToast());
        // Opening an expired message shows a toast and sends the member to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }
}
