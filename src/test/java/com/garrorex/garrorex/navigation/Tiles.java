package com.garrorex.garrorex.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.esporta.R;

import java.time.Duration;

/**
 * Taps on the home page's tiles and the side menu's rows, as a member does.
 */
public final class Tiles {

    private Tiles() { }

    /** Taps the side-menu row that shows text (the row the drawer's list builds) and lets its delayed start run. */
    public static void clickDrawerRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.texts(row).contains(text)) {
                click(row, text);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no side-menu row " + text);
    }

    /** Clicks the view that holds the visible text (the nearest clickable parent). */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + TestSupport.texts(root));
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
