package com.garrorex.workoutjournal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.garrorex.workoutjournal.api.Workout;
import com.garrorex.workoutjournal.api.WorkoutLogArray;
import com.garrorex.workoutjournal.app.ApiCalls;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves through the journal's screens as the system does: the screen a tap starts is created with
 * the app's own intent, gains the window focus, and the screen it covers is paused and stopped.
 */
public final class JournalScreens {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();
    /** The screens in front (resumed); the app's receivers live as long as their screen is. */
    private static final List<ActivityController<? extends Activity>> front = new ArrayList<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        controllers.put(controller.get(), controller);
        front.add(controller);
        idle();
        return controller.get();
    }

    /** The screen the last tap on from started; from is paused and stopped behind it. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        ActivityController<? extends Activity> behind = controllers.get(from);
        boolean wasInFront = behind != null && front.remove(behind);
        if (wasInFront) behind.pause();
        Activity started = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        if (wasInFront) {
            behind.stop();
            if (from.isFinishing()) behind.destroy();
        }
        return started;
    }

    /**
     * Plays the scanner app the screen started for a result: it reads contents and hands the
     * result back as that app returns it (null contents: the member backed out of the scanner).
     */
    public static void scan(Activity screen, String contents) {
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no scanner started", scanner);
        org.junit.Assert.assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        Intent result = new Intent();
        if (contents != null) result.putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(screen).receiveResult(scanner, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /** The dialog last shown. */
    public static android.app.AlertDialog dialog() {
        idle();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Presses a button (Dialog.BUTTON_POSITIVE, ...) of the dialog last shown. */
    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Brings a covered screen back to the front, as Back does. */
    public static void resume(Activity activity) {
        ActivityController<? extends Activity> c = controllers.get(activity);
        c.restart().resume().windowFocusChanged(true);
        front.add(c);
        idle();
    }

    /**
     * Runs the services of the given class that the screens started, as the system would, and
     * waits for their work and broadcasts.
     */
    public static void runServices(Class<? extends android.app.Service> type) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        List<Intent> others = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                android.app.Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);   // an IntentService stops itself when done
                idle();
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) app.startService(other);
    }

    /** A workout the signed-in member logged on another phone: the backend has it, this phone does not yet. */
    public static void loggedOnAnotherPhone(String name, LocalDate day) {
        Workout w = new Workout();
        w.WorkoutID = UUID.randomUUID().toString();
        w.WorkoutTypeID = 1;
        w.Name = name;
        w.StartDate = day + " 18:00:00";
        w.EndDate = day + " 18:45:00";
        w.DeviceCreateDate = w.StartDate;
        w.DeviceModifiedDate = w.EndDate;
        w.IsActive = true;
        WorkoutLogArray upload = new WorkoutLogArray();
        upload.workouts.add(w);
        assertTrue(new ApiCalls().SaveCustomerWorkoutLists(upload).Success);
    }

    /**
     * The member leaves the app: the screens still in front are paused, stopped and destroyed.
     * The local broadcast manager is a process-wide singleton holding the application it was first
     * made for; the next test's application gets its own, as a new process would.
     */
    public static void leave() throws Exception {
        for (ActivityController<? extends Activity> c : front) c.pause().stop().destroy();
        front.clear();
        controllers.clear();
        idle();
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static <T extends View> List<T> views(View root, Class<T> type, int id) {
        List<T> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE && type.isInstance(root) && (id == 0 || root.getId() == id)) out.add(type.cast(root));
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(views(group.getChildAt(i), type, id));
        }
        return out;
    }

    /** Taps the visible text: the view showing it, or the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View v = null;
        for (TextView t : views(root, TextView.class, 0)) if (t.getText().toString().equals(text)) { v = t; break; }
        assertNotNull("no \"" + text + "\" on the screen", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The journal's calendar, and the screen its bottom-bar tile (Workouts, Learn, Profile) opens. */
    public static Activity fromJournalBar(String tile) throws Exception {
        Activity calendar = start(com.garrorex.workoutjournal.calendar.CalendarActivity.class, null);
        tap(root(calendar), tile);
        return next(calendar);
    }

    /** Taps the row of the list that shows text. */
    public static void tapRow(ListView list, String text) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (TextView t : views(row, TextView.class, 0))
                if (t.getText().toString().equals(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** The row the list shows for text, scrolled onto the screen. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            for (TextView t : views(list.getAdapter().getView(i, null, list), TextView.class, 0))
                if (t.getText().toString().equals(text)) {
                    list.setSelection(i);
                    shadowOf(list).populateItems();
                    return list.getChildAt(i - list.getFirstVisiblePosition());
                }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /** Picks the item of the popup menu last shown. */
    public static void choose(String title) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                idle();
                return;
            }
        throw new AssertionError("no menu item \"" + title + "\"");
    }

    /** The texts of the list's rows, in order. */
    public static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (TextView t : views(list.getAdapter().getView(i, null, list), TextView.class, 0)) texts.add(t.getText().toString());
        }
        return texts;
    }
}
