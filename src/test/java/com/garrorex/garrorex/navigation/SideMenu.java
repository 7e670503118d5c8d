package com.garrorex.garrorex.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Taps on the side menu's rows, as a member does.
 */
public final class SideMenu {

    private SideMenu() { }

    /** Signs the member in, opens the home page and taps its side-menu row; returns the screen the row started, brought up. */
    public static <A extends Activity> A open(String user, String row, Class<A> screen) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        clickRow(home, row);
        return Screens.next(home, screen);
    }

    /** Taps the side-menu row that shows text (the row the drawer's list builds) and lets its delayed start run. */
    public static void clickRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestSupport.texts(row).contains(text)) {
                Screens.click(row, text);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no side-menu row " + text);
    }
}
