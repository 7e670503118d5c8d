/*
 * Robolectric tests for adding a workout to the member's calendar by scanning a club code,
 * annotating it, removing it, and rejecting codes that name no club. The flow uses the
 * JournalScreens helpers to start screens, follow started activities, scan, answer dialogs and tap
 * list rows. After each change the calendar download service is run so the home shows what the
 * backend holds. The last check reads the backend's sync updates directly to confirm the event,
 * its note and its removal were sent.
 */
package com.garrorex.garrorex.mycalendar;

import static com.garrorex.workoutjournal.JournalScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.app.EventType;
import com.garrorex.app.SyncData;
import com.garrorex.app.SyncDataResults;
import com.garrorex.esporta.R;
import com.garrorex.services.DownloadWorkoutCalendarService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Nothing in the app opens MyCalendarHomeActivity (no tile, menu or link names it), so the test
 * starts it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCalendarTest {

    @After
    public void leaveTheApp() throws Exception {
        // Runs the shared leave helper after every test, whether it passed or failed.
        leave();
    }

    @Test
    public void addsAWorkoutAtTheScannedClubAnnotatesAndHidesIt() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        // Camera permission is granted up front, as the scan screen is expected to need it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = start(MyCalendarHomeActivity.class, null);
        // Running the calendar download first means the empty-state text reflects the backend's
        // calendar for this member.
        runServices(DownloadWorkoutCalendarService.class);
        assertTrue(TestSupport.texts(root(home)).contains("No workouts on your calendar yet."));

        home.findViewById(R.id.btnAddWorkout).performClick();
        // The event types are offered in a dialog list with id listview_EventTypes, and Workout is
        // tapped in the first such list.
        tapRow(views(dialog().getWindow().getDecorView(), ListView.class, R.id.listview_EventTypes).get(0), "Workout");
        Activity scan = next(home);
        scan(scan, "1");                                                                  // the club's code: its number
        AlertDialog add = dialog();
        assertTrue(TestSupport.texts(add.getWindow().getDecorView()).containsAll(List.of("Add to Calendar", "Workout", "Dallas - Uptown")));
        // Confirming the Add to Calendar dialog saves the event, and the scan screen then starts
        // the calendar home again, which is followed as a new instance.
        press(Dialog.BUTTON_POSITIVE);
        runServices(DownloadWorkoutCalendarService.class);
        home = next(scan);
        runServices(DownloadWorkoutCalendarService.class);
        ListView events = (ListView) home.findViewById(R.id.listviewEvents);
        assertTrue(rows(events).toString(), rows(events).containsAll(List.of("Workout", "Dallas - Uptown")));

        // Tapping an event opens a dialog listing what can be done with it.
        tapRow(events, "Workout");
        tapRow(dialog().getListView(), "Edit Note");
        AlertDialog note = dialog();
        // The note is typed into the first EditText found in the note dialog.
        views(note.getWindow().getDecorView(), EditText.class, 0).get(0).setText("Legs and core");
        press(Dialog.BUTTON_POSITIVE);
        runServices(DownloadWorkoutCalendarService.class);
        assertTrue(rows(events).contains("Legs and core"));

        tapRow(events, "Workout");
        tapRow(dialog().getListView(), "Remove from Calendar");
        press(Dialog.BUTTON_POSITIVE);
        runServices(DownloadWorkoutCalendarService.class);
        // Removing the event starts the home again, and the new instance must show the empty
        // state.
        home = next(home);
        assertTrue(TestSupport.texts(root(home)).contains("No workouts on your calendar yet."));

        SyncData event = null;                                                           // the backend has the event, its note, and hides it
        // The loop keeps only the last sync record returned after the given time and takes it as
        // this event's record; if none are returned, event stays null and the next line throws.
        for (SyncData d : ((SyncDataResults) new Lib().GetWorkoutCalendarUpdates(home, "2000-01-01T01:01:00.000000Z").Data).syncData) event = d;
        assertEquals("D", event.action);
        assertTrue(event.data, event.data.contains("\"EventDescription\":\"Workout\"") && event.data.contains("\"Notes\":\"Legs and core\"") && event.data.contains("\"ClubID\":1"));
    }

    @Test
    public void aCodeThatNamesNoClubAddsNothing() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EventType workout = new EventType();
        workout.EventTypeId = 3;
        workout.EventDescription = "Workout";
        for (String code : new String[]{"CLUB-1", "99"}) {                                // not a number; no such club
            // Each code gets a fresh scan screen carrying the Workout event type as an extra.
            Activity scan = start(ScanEventActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanEventActivity.class).putExtra("MyCalendar_EVENTTYPE", workout));
            scan(scan, code);
            // Both the non-numeric code and the unknown number get the same toast and close the
            // scan screen.
            assertEquals("This is not a club code.", ShadowToast.getTextOfLatestToast());
            assertTrue(scan.isFinishing());
        }
        // Neither code got as far as the Add to Calendar dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
