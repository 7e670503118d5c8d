package com.garrorex.garrorex.reservation;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.TestSupport;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Walking the reservation screens as a member does: the home page, the screen a tap opens (the
 * screen left behind pauses, as on a phone), the views with a given text and the dialog on top.
 */
public final class Screens {

    /** The signed-in member's home page. */
    public static Activity home(String user) throws Exception {
        // Each test has a new app, but LocalBroadcastManager keeps the first one it was asked for and
        // would hand receivers that app, whose files are not this test's.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestSupport.login(user, "Passw0rd!");
        return start(new Intent(getInstrumentation().getTargetContext(), MainActivity.class));
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public static Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(controller);
        TestSupport.settle();
        return controller.get();
    }

    /** Turns the phone with activity on screen: the screen is rebuilt, and the new one is returned. */
    public static Activity turn(Activity activity) throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.recreate();
                TestSupport.settle();
                return controller.get();
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " was not opened here");
    }

    /** Closes every screen a test opened, as leaving the app does (their receivers go with them). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyPaused) {
                controller.destroy();
            }
        }
        opened.clear();
    }

    /** The screen the last tap on from started. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        getInstrumentation().callActivityOnPause(from);
        return start(intent);
    }

    /**
     * Books, with the app's own calls, the first free time of court (of club 1) on the day daysAhead
     * from now, for minutes; returns the time booked.
     */
    public static CourtAvaibility bookCourt(Context context, int daysAhead, String court, int minutes) {
        Lib lib = new Lib();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        for (CourtAvaibility open : lib.GetAmenityAvailability(context, day.getTime(), 1, 1)) {
            if (open.Description.equals(court) && open.MinsAvailable >= minutes) {
                ApiCallResults booked = lib.CreateAmenityAppointment(context, open.AmenitiesID, open.DateAndTime, minutes, 1, "Dallas - Uptown");
                if (!booked.Success) throw new AssertionError(booked.Message);
                return open;
            }
        }
        throw new AssertionError("no free time on " + court);
    }

    /** The page the tabs of the reserve hub or of my schedule show now. */
    public static View page(Activity activity) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    public static List<String> texts(Activity activity) {
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(Dialog dialog) {
        return TestSupport.texts(dialog.getWindow().getDecorView());
    }

    /** The visible view whose text starts with text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing text (or the nearest parent that takes taps, or its list row). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + TestSupport.texts(root));
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Runs what the tap posted on the main thread (no waiting for calls to the backend). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog showing");
        return dialog;
    }

    /** Taps the dialog's positive button, whatever it says. */
    public static void confirm(Dialog dialog) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        idle();
    }

    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }
}
