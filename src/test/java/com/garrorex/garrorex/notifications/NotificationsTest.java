/*
 * Drives the message inbox end to end: the test club side posts messages, NotificationsActivity
 * lists them, NotificationsGeneralActivity shows one, and its buttons start a web page, a video
 * player, an app screen or a return to the inbox. Shared helpers open the inbox from the home
 * menu, find rows by title among the laid-out children, swipe a row left, open a message and press
 * its action button. Titles carry System.nanoTime() so a message sent by one test is not mistaken
 * for another's, and pause().resume() makes the inbox fetch again. Responses and reminders are
 * followed through to the recorded server data, the alarm manager and the notification tray.
 */
package com.garrorex.garrorex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.TestBackend;
import com.TestSupport;
import com.Ui;
import com.garrorex.app.Notification;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.util.YouTubePlayerActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.google.gson.JsonObject;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.ClubSide;
import backend.Recorded;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The Messages menu item of the home screen opens the inbox. */
    static ActivityController<NotificationsActivity> openInbox() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        Ui.pickMenu(home, R.id.menu_notification);
        // The menu pick can start more than one screen; intents are discarded until the inbox's
        // own is found.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(NotificationsActivity.class.getName()))
            next = shadowOf(home).getNextStartedActivity();
        ActivityController<NotificationsActivity> inbox = Robolectric.buildActivity(NotificationsActivity.class, next).setup();
        // settle() lets pending work, such as the list's loading, finish before the caller reads
        // the rows.
        TestSupport.settle();
        return inbox;
    }

    static int rowOf(ListView list, String title) {
        // getChildCount covers only rows currently laid out, so a title scrolled off screen is
        // reported as not listed; the returned index is a child index, which equals the adapter
        // position only while the list is scrolled to the top.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestSupport.texts(list.getChildAt(i)).contains(title)) return i;
        throw new AssertionError(title + " not listed in " + TestSupport.texts(list));
    }

    /** A finger drawn leftwards across row i. */
    static void swipeLeft(ListView list, int i) {
        View row = list.getChildAt(i);
        // The gesture runs along the row's vertical middle, taken from its current layout
        // position.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes from 10 px inside the right edge to the middle and ends 10 px from the
        // left: on a 480 px list that is x = 470, 240 and 10, spread over 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void inboxListsServerMessagesSwipeDeletesOneRefreshFetchesNew() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        ActivityController<NotificationsActivity> inbox = openInbox();
        View screen = inbox.get().getWindow().getDecorView();
        List<String> texts = TestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains("Welcome!") && texts.contains("PT sessions left"));

        ListView list = screen.findViewById(R.id.lvNotices);
        swipeLeft(list, rowOf(list, "Welcome!"));
        // Idling runs the work the swipe posted before the texts are read again.
        shadowOf(Looper.getMainLooper()).idle();
        texts = TestSupport.texts(screen);
        assertTrue(texts.toString(), !texts.contains("Welcome!") && texts.contains("PT sessions left"));

        String title = "Pool closed " + System.nanoTime();
        // Only a title and body are given here, with no detail text and no link.
        ClubSide.message(title, "The pool is closed on Sunday.", "", "");
        // Pausing and resuming makes the inbox fetch again, bringing in the new message while the
        // swiped one stays deleted.
        inbox.pause().resume();
        TestSupport.settle();
        texts = TestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains(title) && !texts.contains("Welcome!"));
    }

    /** The club sends this device a message with this title and link; returns its MessageId. */
    static long send(String title, String url) throws Exception {
        // The second argument stays empty and the third is the detail text the message screen
        // shows, "Details of " plus the title.
        return ClubSide.message(title, "", "Details of " + title, url);
    }

    /** Taps the inbox row with this title: the message opens on its own screen. */
    static Activity openMessage(ActivityController<NotificationsActivity> inbox, String title) throws Exception {
        ListView list = inbox.get().findViewById(R.id.lvNotices);
        int i = rowOf(list, title);
        // performItemClick goes through the list's item click listener as a tap would, with the
        // row view, its position and its adapter id.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        Intent next = shadowOf(inbox.get()).getNextStartedActivity();
        assertEquals(NotificationsGeneralActivity.class.getName(), next.getComponent().getClassName());
        Activity message = Robolectric.buildActivity(NotificationsGeneralActivity.class, next).setup().get();
        // Idling runs work posted while the message screen comes up, before its texts and buttons
        // are used.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Taps the message's action button; returns the screen it starts. */
    static Intent act(Activity message) {
        message.findViewById(R.id.btnAction).performClick();
        return shadowOf(message).getNextStartedActivity();
    }

    @Test
    public void messageActionOpensItsWebPageAndTheResponseReachesTheServer() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        String title = "Summer hours " + System.nanoTime();
        long id = send(title, "https://www.example.com/summer");
        ActivityController<NotificationsActivity> inbox = openInbox();
        Activity message = openMessage(inbox, title);
        List<String> texts = TestSupport.texts(message.getWindow().getDecorView());
        // Open is expected as the action button's text for this linked message.
        assertTrue(texts.toString(), texts.contains(title) && texts.contains("Details of " + title) && texts.contains("Open"));

        Intent page = act(message);
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/summer", page.getStringExtra("url"));

        // the next screen the member opens uploads the queued responses
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Robolectric does not run started services, so this helper builds each queued
        // TrackingUploadService start itself.
        runTrackingUpload();
        List<JsonObject> responses = Recorded.messageResponses(1001, id);
        // Several responses may be recorded for one message; at least one must have Read set to
        // true.
        assertTrue(responses.toString(), responses.stream().anyMatch(r -> r.get("Read").getAsBoolean()));
    }

    @Test
    public void videoAndInternalLinksOpenTheirScreensDismissLeavesTheInbox() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        String video = "New class video " + System.nanoTime(), internal = "About us " + System.nanoTime(), plain = "Thanks " + System.nanoTime();
        send(video, "https://www.youtube.com/watch?v=kX3p9&t=12");
        send(internal, "internal://about.AboutActivity?from=message&club=1");
        send(plain, "");
        ActivityController<NotificationsActivity> inbox = openInbox();

        Intent player = act(openMessage(inbox, video));
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's url extra holds just the v value of the watch link, without t=12 or the
        // rest of the address.
        assertEquals("kX3p9", player.getStringExtra("url"));

        Intent screen = act(openMessage(inbox, internal));
        assertEquals(AboutActivity.class.getName(), screen.getComponent().getClassName());
        // The internal link's query parameters arrive as string extras of the started screen, so
        // the club is the string "1".
        assertEquals("message", screen.getStringExtra("from"));
        assertEquals("1", screen.getStringExtra("club"));

        Activity message = openMessage(inbox, plain);
        message.findViewById(R.id.btnDismiss).performClick();
        Intent back = shadowOf(message).getNextStartedActivity();
        // Dismiss starts the inbox again; a fresh inbox is built from that intent to see the list
        // it would show.
        assertEquals(NotificationsActivity.class.getName(), back.getComponent().getClassName());
        View list = Robolectric.buildActivity(NotificationsActivity.class, back).setup().get().getWindow().getDecorView();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.toString(), texts.contains(video) && !texts.contains(plain));
    }

    @Test
    public void reminderHidesTheMessageUntilItsAlarmPostsItAgain() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        String title = "Renewal due " + System.nanoTime();
        long id = send(title, "");
        ActivityController<NotificationsActivity> inbox = openInbox();
        FragmentActivity message = (FragmentActivity) openMessage(inbox, title);

        // the reminder choice the message offers (nothing in the app shows this dialog yet)
        Notification notice = NotificationsOpenHelper.getInstance(message).getNotification(id);
        // The dialog gets this message's stored reminder period and title, read back from the
        // local database by id.
        ReminderTimeDialog dialog = ReminderTimeDialog.newInstance(id, notice.ReminderPeriod, notice.RemindTitle);
        dialog.show(message.getSupportFragmentManager(), "reminder");
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup group = dialog.getView().findViewById(R.id.radioGroup1);
        List<String> choices = TestSupport.texts(group);
        // The dialog offers exactly these three periods; the first, 4 Hours, is picked below.
        assertEquals(Arrays.asList("4 Hours", "1 Day", "1 Week"), choices);
        group.getChildAt(0).performClick();
        // The time is noted at the pick so the alarm's trigger can be compared to it within two
        // seconds.
        long chosenAt = System.currentTimeMillis();
        dialog.getView().findViewById(R.id.btnOk).performClick();
        // OK sends the member back to the inbox, where the message must then be hidden.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        inbox.pause().resume();
        TestSupport.settle();
        assertFalse(TestSupport.texts(inbox.get().getWindow().getDecorView()).contains(title));

        AlarmManager alarms = (AlarmManager) message.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // 4 * 3600000 ms is 14,400,000 ms, four hours; a pick at time T must schedule the alarm at
        // T + 14,400,000, give or take 2000 ms.
        assertEquals(chosenAt + 4 * 3600000L, alarm.getTriggerAtMs(), 2000);
        // the wall clock the app reads cannot be moved under test: the four hours pass on the stored reminder time
        NotificationsOpenHelper.getInstance(message).getWritableDatabase().execSQL("update Notification set ReminderDt = ReminderDt - ? where _id = ?", new Object[]{4 * 3600000L, id});
        // With the stored time moved four hours back, firing the alarm finds the reminder due and
        // posts it.
        shadowOf(alarms).fireAlarm(alarm);
        TestSupport.settle();

        NotificationManager tray = (NotificationManager) message.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is looked up under the message id cast to int.
        android.app.Notification posted = shadowOf(tray).getNotification((int) id);
        // The title is "Reminder:" with no space, followed by the message title.
        assertEquals("Reminder:" + title, posted.extras.getCharSequence("android.title").toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationsGeneralActivity.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens the message screen for this id; 0 is the default when
        // msgId is missing.
        assertEquals(id, opens.getLongExtra("msgId", 0));
        inbox.pause().resume();
        TestSupport.settle();
        // Once the reminder fires, the message is listed in the inbox again.
        assertTrue(TestSupport.texts(inbox.get().getWindow().getDecorView()).contains(title));
    }

    @Test
    public void deletedMessagesShowOnRequestAndDeleteAllEmptiesTheInbox() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        ActivityController<NotificationsActivity> inbox = openInbox();
        View screen = inbox.get().getWindow().getDecorView();
        ListView list = screen.findViewById(R.id.lvNotices);
        swipeLeft(list, rowOf(list, "Welcome!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.texts(screen).contains("Welcome!"));

        // The deleted view brings back the swiped message, so a swipe hides it rather than erasing
        // it.
        Ui.pickMenu(inbox.get(), R.id.menu_deleted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.texts(screen).contains("Welcome!"));

        // After delete all the list shows its empty text, and the server's other message is gone
        // as well.
        Ui.pickMenu(inbox.get(), R.id.menu_deleteall);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = TestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains("You have no messages.") && !texts.contains("PT sessions left"));
    }

    @Test
    public void signedOutMemberIsSentHomeFromTheInboxAndFromAMessage() throws Exception {
        TestBackend.start();
        // the screens finish while they come up, so the system goes no further with them
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class).create().get();
        // create() alone is enough here: the inbox finishes itself during creation when no member
        // is signed in.
        assertTrue(inbox.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());

        // The screen is opened as a tapped notification would open it, with a msgId extra, but
        // with no member signed in.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), NotificationsGeneralActivity.class).putExtra("msgId", 9001L);
        Activity message = Robolectric.buildActivity(NotificationsGeneralActivity.class, tapped).create().start().get();
        assertTrue(message.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the tracking uploads the app has started (the system would run the started service). */
    public static void runTrackingUpload() throws Exception {
        Intent started;
        // Each started-service intent is taken once; those for other services are dropped, and the
        // loop ends when none are left.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(TrackingUploadService.class.getName()))
                Robolectric.buildService(TrackingUploadService.class, started).create().startCommand(0, 1);
        }
        // settle() lets work the service started finish before the caller reads the server's
        // records.
        TestSupport.settle();
    }
}
