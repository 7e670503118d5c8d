/*
 * Robolectric tests of the workout screens. They cover logging a workout, saving it as a template
 * and repeating it, swiping activities away and undoing, sorting and deleting previous workouts,
 * and sharing a template by a scanned member code. They also cover resuming an open workout and
 * rejecting scans that are not member codes. Several tests build a workout by going from the
 * summary to the select screen, then the entry screen and back, through add() and answers().
 * Results are checked on screen and also through ApiCalls or WorkoutDataOpenHelper, so the backend
 * or the local database must agree with the screens.
 */
package com.garrorex.workoutjournal.workout;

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
import com.Ui;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.ApiCalls;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.calendar.CalendarActivity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    /** Picks the activity on the select screen and returns its entry screen. */
    private static Activity add(Activity summary, String activity) throws Exception {
        // The summary's floating button opens the activity select screen. The named row is tapped
        // in its first activity list, and the entry screen that follows is returned.
        summary.findViewById(R.id.fab).performClick();
        Activity select = next(summary);
        tapRow(views(root(select), ListView.class, R.id.lvActivities).get(0), activity);
        return next(select);
    }

    private static List<EditText> answers(Activity entry) {
        // These are the answer fields in screen order. For a strength activity, each set adds a
        // reps field and then a weight field, so set 2's reps are at index 2.
        return views(root(entry), EditText.class, R.id.etResponse);
    }

    @After
    public void leaveTheApp() throws Exception {
        leave();
    }

    @Test
    public void logsAWorkoutOfTwoActivitiesSavesAndUploadsIt() throws Exception {
        // The random suffix keeps the name unique on the backend, so the upload check matches this
        // run's workout.
        String name = "Leg day " + UUID.randomUUID().toString().substring(0, 6);
        TestSupport.login("ana", "Passw0rd!");
        Activity calendar = start(CalendarActivity.class, null);
        // The calendar's floating menu offers Create Workout, which leads to the workout home.
        calendar.findViewById(R.id.fab).performClick();
        tap(root(calendar), "Create Workout");
        Activity home = next(calendar);
        tap(root(home), "New Workout");
        Activity summary = next(home);

        Activity squat = add(summary, "Squat");
        answers(squat).get(0).setText("10");
        answers(squat).get(1).setText("135");
        // Adding a second set appends two more answer fields, which is why indices 2 and 3 exist
        // and the summary reads 2 Sets.
        squat.findViewById(R.id.fab).performClick();                 // a second set
        answers(squat).get(2).setText("8");
        answers(squat).get(3).setText("155");
        shadowOf(squat).clickMenuItem(R.id.menu_action_save);
        summary = next(squat);
        assertTrue(TestSupport.texts(root(summary)).toString(), TestSupport.texts(root(summary)).contains("Legs - Squat - 2 Sets"));

        Activity run = add(summary, "Treadmill");
        answers(run).get(0).setText("2.5");
        shadowOf(run).clickMenuItem(R.id.menu_action_save);
        summary = next(run);
        // The summary now shows Cardio and Strength headings along with the Treadmill row.
        assertTrue(TestSupport.texts(root(summary)).containsAll(List.of("Cardio", "Treadmill", "Strength")));

        summary.findViewById(R.id.btnComplete).performClick();
        // Completing opens a name dialog. Its etName field is found through the dialog's decor
        // view, because the dialog is not in the activity's view tree.
        views(dialog().getWindow().getDecorView(), EditText.class, R.id.etName).get(0).setText(name);
        press(Dialog.BUTTON_POSITIVE);
        press(Dialog.BUTTON_NEGATIVE);                                                    // not as a template
        Activity saved = next(summary);
        assertTrue(TestSupport.texts(root(saved)).containsAll(List.of(name, "Repeat Workout")));
        // Waits for the background upload so the backend query below sees the workout.
        TestSupport.settle();

        String uploaded = (String) new ApiCalls().GetCustomerWorkoutLists(null).Data;
        // Data is JSON text, and it must hold the name and the values of the last entries; the
        // numbers are sent as text values.
        assertTrue(uploaded, uploaded.contains("\"Name\":\"" + name + "\"") && uploaded.contains("\"TextValue\":\"155\"") && uploaded.contains("\"TextValue\":\"2.5\""));

        tap(root(saved), "Workouts");
        home = next(saved);
        tap(root(home), "Previous Workouts");
        Activity previous = next(home);
        assertTrue(rows((ListView) previous.findViewById(R.id.lvItems)).contains(name));
        tap(root(previous), "Calendar");
        calendar = next(previous);
        // The calendar opened from the saved screen must also list the workout.
        assertTrue(rows((ListView) calendar.findViewById(R.id.lvWorkoutList)).contains(name));
    }

    @Test
    public void savesTheWorkoutAsATemplateAndStartsANewOneFromIt() throws Exception {
        String template = "Bench " + UUID.randomUUID().toString().substring(0, 6);
        TestSupport.login("ana", "Passw0rd!");
        Activity home = start(WorkoutHomeActivity.class, null);
        tap(root(home), "New Workout");
        Activity summary = next(home);
        Activity bench = add(summary, "Bench Press");
        answers(bench).get(0).setText("12");
        answers(bench).get(1).setText("95");
        shadowOf(bench).clickMenuItem(R.id.menu_action_save);
        summary = next(bench);
        summary.findViewById(R.id.btnComplete).performClick();
        // A name made only of spaces counts as blank.
        views(dialog().getWindow().getDecorView(), EditText.class, R.id.etName).get(0).setText("  ");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("You must supply a name.", ShadowToast.getTextOfLatestToast());      // a blank name keeps the dialog open
        assertTrue(dialog().isShowing());
        views(dialog().getWindow().getDecorView(), EditText.class, R.id.etName).get(0).setText("Workout");
        // A valid name closes the first dialog. The second dialog takes a template name, and a
        // positive answer saves the template as well.
        press(Dialog.BUTTON_POSITIVE);
        views(dialog().getWindow().getDecorView(), EditText.class, R.id.etName).get(0).setText(template);   // save as a template too
        press(Dialog.BUTTON_POSITIVE);
        Activity saved = next(summary);

        tap(root(saved), "Workouts");
        home = next(saved);
        tap(root(home), "My Templates");
        Activity templates = next(home);
        tapRow((ListView) templates.findViewById(R.id.lvItems), template);
        Activity shown = next(templates);
        assertTrue(TestSupport.texts(root(shown)).toString(), TestSupport.texts(root(shown)).containsAll(List.of(template, "Chest - Bench Press - 1 Set", "Repeat Workout")));
        // Repeat Workout fills this screen with a new workout copied from the template, which must
        // then show "Workout" and the same activity line.
        tap(root(shown), "Repeat Workout");
        assertTrue(TestSupport.texts(root(shown)).toString(), TestSupport.texts(root(shown)).containsAll(List.of("Workout", "Chest - Bench Press - 1 Set")));

        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) shown.findViewById(R.id.lvItems);
        // Position 1 is the activity row, because position 0 is the muscle group heading; clicking
        // it opens the entry screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity again = next(shown);
        List<String> texts = TestSupport.texts(root(again));
        // The entry screen must show the earlier set's 12 reps and 95 under Last time.
        assertTrue(texts.toString(), texts.containsAll(List.of("Bench Press", "Set 1", "Last time", "12", "95")));
    }

    /** An activity swiped off the summary, then off the detail list, is removed, and UNDO brings it back. */
    @Test
    public void swipedActivityIsRemovedAndUndoBringsItBack() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = start(WorkoutHomeActivity.class, null);
        tap(root(home), "New Workout");
        Activity bench = add(next(home), "Bench Press");
        answers(bench).get(0).setText("12");
        shadowOf(bench).clickMenuItem(R.id.menu_action_save);
        Activity summary = next(bench);
        swipeAndUndo(summary, 1, "Chest - Bench Press - 1 Set");                         // row 0 is the muscle group
        // Switches the summary to its other mode, where the activity is the first row.
        Ui.pickMenu(summary, R.id.menuAction_SummaryMode);
        swipeAndUndo(summary, 0, "Bench Press");
    }

    /** Swipes the row away and undoes it; every notice the list gets must name rows it holds. */
    private static void swipeAndUndo(Activity summary, int row, String text) throws Exception {
        RecyclerView list = summary.findViewById(R.id.lvItems);
        // A layout pass creates the view holders that findViewHolderForAdapterPosition needs.
        Ui.layOut(summary);
        // A one-element array lets the anonymous observer update the row count that the notices
        // have announced.
        int[] rows = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = list.getAdapter().getItemCount(); }
            // Each range notice must fit within the count announced so far. With 2 rows, removing
            // 1 row at start 1 gives 2 <= 2 and passes, while start 2 would fail.
            @Override public void onItemRangeChanged(int start, int count) { assertTrue(start + count + " > " + rows[0], start + count <= rows[0]); }
            // Insertions raise the announced count, and onChanged resets it to the adapter's real
            // count.
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { assertTrue(start + count + " > " + rows[0], start + count <= rows[0]); rows[0] -= count; }
        });
        // ItemTouchHelper keeps its swipe callback in a private field. Reading it by reflection
        // lets the test call onSwiped directly instead of simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // ItemTouchHelper attaches itself to the list as an item decoration, so it is found
            // among the decorations; only the first one found is used.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
                break;
            }
        }
        // The count built from the notices must equal the adapter's count, or the notices did not
        // describe the change.
        assertEquals(list.getAdapter().getItemCount(), rows[0]);
        Ui.layOut(summary);
        assertFalse(TestSupport.texts(list).toString(), TestSupport.texts(list).contains(text));

        // Tapping UNDO must bring the row back, with notices that keep the same count rule.
        tap(root(summary), "UNDO");
        assertEquals(list.getAdapter().getItemCount(), rows[0]);
        Ui.layOut(summary);
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).contains(text));
    }

    @Test
    public void sortsPreviousWorkoutsAndDeletesOne() throws Exception {
        // One shared suffix keeps both names unique across runs and lets Arms sort before Back by
        // name.
        String id = UUID.randomUUID().toString().substring(0, 6), arms = "Arms " + id, back = "Back " + id;
        TestSupport.login("ana", "Passw0rd!");
        loggedOnAnotherPhone(back, LocalDate.now().minusDays(1));
        // Back is dated one day ago and Arms five days ago, so by date Back is newer, while by
        // name Arms comes first.
        loggedOnAnotherPhone(arms, LocalDate.now().minusDays(5));
        Activity home = fromJournalBar("Workouts");
        TestSupport.settle();                                                            // the calendar has brought them down
        tap(root(home), "Previous Workouts");
        Activity previous = next(home);
        ListView list = (ListView) previous.findViewById(R.id.lvItems);
        assertTrue(rows(list).toString(), rows(list).indexOf(arms) < rows(list).indexOf(back));     // by name at first

        shadowOf(previous).clickMenuItem(R.id.menu_action_sort);
        // Confirming the completed-date option in the sort dialog reverses their order.
        views(dialog().getWindow().getDecorView(), android.widget.RadioButton.class, R.id.rbOrderCompletedDate).get(0).performClick();
        press(Dialog.BUTTON_POSITIVE);
        list = (ListView) previous.findViewById(R.id.lvItems);
        assertTrue(rows(list).toString(), rows(list).indexOf(back) < rows(list).indexOf(arms));     // newest first

        // The row's overflow icon opens a menu, and Delete asks for confirmation in a dialog that
        // names the workout.
        row(list, arms).findViewById(R.id.imgMenu).performClick();
        choose("Delete");
        assertTrue(TestSupport.texts(dialog().getWindow().getDecorView()).containsAll(List.of("Delete Workout", arms)));
        press(Dialog.BUTTON_POSITIVE);
        // The same ListView object is checked, so the row must disappear without reopening the
        // screen.
        assertFalse(rows(list).contains(arms));

        tap(root(previous), "Workouts");                                                 // the list again: the order is kept, the workout stays deleted
        home = next(previous);
        tap(root(home), "Previous Workouts");
        list = (ListView) next(home).findViewById(R.id.lvItems);
        assertTrue(rows(list).toString(), rows(list).contains(back) && !rows(list).contains(arms));
    }

    /** Dan's check-in code as his phone shows it: barcode, two time codes, then his mobile barcode id 501004 in base 32. */
    static final String DANS_CODE = "100400" + "3K7Q" + "0A10" + "F98C";

    @Test
    public void sharesATemplateWithTheMemberWhoseCodeIsScanned() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        // The camera permission is granted first so the scan screen does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = fromJournalBar("Workouts");
        TestSupport.settle();                                                            // the calendar brings down the template Dan shared with Ana
        tap(root(home), "My Templates");
        Activity templates = next(home);
        row((ListView) templates.findViewById(R.id.lvItems), "Core Circuit").findViewById(R.id.imgMenu).performClick();
        choose("Share");
        Activity scan = next(templates);
        // Feeds the member code in as a scan result; a share that goes through finishes the scan
        // screen.
        scan(scan, DANS_CODE);
        TestSupport.settle();
        assertTrue(scan.isFinishing());

        // Logs in as the scanned member to read that account's workout lists from the backend.
        TestSupport.login("dan", "Passw0rd!");
        String dans = (String) new ApiCalls().GetCustomerWorkoutLists(null).Data;
        // The shared template must arrive with its name, its Plank activity and the value 15.
        assertTrue(dans, dans.contains("\"Name\":\"Core Circuit\"") && dans.contains("\"Description\":\"Plank\"") && dans.contains("\"TextValue\":\"15\""));
    }

    @Test
    public void anOpenWorkoutIsResumedOrCompletedBeforeANewOne() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = start(WorkoutHomeActivity.class, null);
        // No workout is open at the start, so there is nothing to continue.
        assertFalse(TestSupport.texts(root(home)).contains("Continue Workout"));
        tap(root(home), "New Workout");
        Activity summary = next(home);
        Activity crunch = add(summary, "Crunch");
        answers(crunch).get(0).setText("20");
        shadowOf(crunch).clickMenuItem(R.id.menu_action_save);
        summary = next(crunch);
        // Leaving the summary without completing keeps the workout open.
        tap(root(summary), "Workouts");
        home = next(summary);

        tap(root(home), "Continue Workout");
        Activity open = next(home);
        // Continue Workout reopens the same workout with its Crunch set.
        assertTrue(TestSupport.texts(root(open)).contains("Core - Crunch - 1 Set"));
        tap(root(open), "Workouts");
        home = next(open);
        tap(root(home), "New Workout");
        // While a workout is open, New Workout first shows a Workout in Progress dialog.
        Activity ask = next(home);
        assertTrue(TestSupport.texts(dialog().getWindow().getDecorView()).contains("Workout in Progress"));
        press(Dialog.BUTTON_POSITIVE);                                                    // Start New: the open workout is completed
        Activity fresh = next(ask);
        // The new summary is empty and shows the prompt to add activities.
        assertTrue(TestSupport.texts(root(fresh)).contains("Create a workout by tapping on\nthe blue button below"));

        WorkoutList completed = WorkoutDataOpenHelper.getInstance(fresh).getSavedWorkouts(1, 1).get(0);   // the newest saved workout
        // The completed workout keeps Crunch as its first activity.
        assertEquals("Crunch", WorkoutDataOpenHelper.getInstance(fresh).getWorkout(completed.id, false).WorkoutActivities.get(0).Description);
        tap(root(fresh), "Workouts");
        // The completed workout no longer counts as open.
        assertFalse(TestSupport.texts(root(next(fresh))).contains("Continue Workout"));
    }

    @Test
    public void aScanThatIsNoMemberCodeSharesNothing() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        // The same intent, with the template id in the workoutid extra, is used to start every
        // scan screen below.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ScanQRCodeActivity.class).putExtra("workoutid", "tpl-core-circuit");
        Activity scan = start(ScanQRCodeActivity.class, share);                           // no camera permission yet
        // Simulates the system answering request code 1 with a denial; the screen must then show a
        // toast and finish.
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan = start(ScanQRCodeActivity.class, share);
        // A null scan result is reported as cancelled.
        scan(scan, null);
        assertEquals("Scan cancelled", ShadowToast.getTextOfLatestToast());
        for (String code : new String[]{"F98C", "1004003k7q0a10f98c", "1004003K7Q0A1000000"}) {    // too short, lower case, no number
            scan = start(ScanQRCodeActivity.class, share);
            scan(scan, code);
            TestSupport.settle();
            assertFalse(code, scan.isFinishing());                                        // the share call would close it
        }
    }
}
