/*
 * Robolectric tests for the screens reached from the home page's overflow menu and from Settings:
 * push opt-in, the ordering of the side menu, bottom bar and home tiles, the widget's sections,
 * and the analytics opt-out. Tests open screens either through openFromMenu, which clicks a menu
 * item on a fresh home page and builds the screen from the intent that page started, or by
 * building them directly. Most changes are checked both where they are stored or recorded and on a
 * screen built afterwards.
 */
package com.garrorex.garrorex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.app.AppUtil;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lib.AnalyticsLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Recorded;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens an overflow-menu entry from the home page and returns the screen it starts. */
    private static <T extends Activity> T openFromMenu(int item, Class<T> screen) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // clickMenuItem runs the home page's menu handling. The started intent's class is checked
        // before the screen is built from that intent, so any extras it carries reach the new
        // screen.
        shadowOf(home).clickMenuItem(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void settingsTurnPushOffAndOnAndTheServerSeesIt() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity settings = openFromMenu(R.id.menu_Settings, SettingsActivity.class);
        // The backend's record is looked up by device id, so the id is read through the same
        // helper class the app uses.
        String deviceId = new AppUtil().GetDeviceId(settings);
        Switch push = settings.findViewById(R.id.swNotifications);

        // Each switch change is settled before the checks, and both the server's record and the
        // stored preferences must then show the new value.
        push.setChecked(false);
        TestSupport.settle();
        assertEquals(false, Recorded.pushOptIn(deviceId));
        assertFalse(new AppUtil().GetUserPreferences(settings).acceptPushNotifications);

        push.setChecked(true);
        TestSupport.settle();
        assertEquals(true, Recorded.pushOptIn(deviceId));
        assertTrue(new AppUtil().GetUserPreferences(settings).acceptPushNotifications);

        // the profile page's Notifications tile opens these settings too
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageType", HomepageLib.PageType.MyProfile);
        // The pageType extra opens the main activity on the profile page instead of the home page.
        Activity page = Robolectric.buildActivity(MainActivity.class, profile).setup().get();
        Screens.click(page.findViewById(R.id.homepageBody), "Notifications");
        assertEquals(SettingsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestsHaveNoSettings() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // With nobody signed in, the Settings entry stays in the toolbar menu but is not visible.
        assertFalse(((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_Settings).isVisible());
    }

    /**
     * After the About gesture that enables the new home screen, Settings orders the side menu, the
     * bottom bar and the home tiles, and the next home page shows the saved order.
     */
    @Test
    public void membersOrderTheSideMenuBottomBarAndHomeTiles() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity before = openFromMenu(R.id.menu_Settings, SettingsActivity.class);
        // Before the About gesture, the organize section of Settings is hidden.
        assertEquals(View.GONE, before.findViewById(R.id.llOrganize).getVisibility());

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = about.findViewById(R.id.imageView1);
        // false is a long press and true a tap, which gives long, tap, tap, long, long, tap, tap
        // on the About logo.
        for (boolean tap : new boolean[]{false, true, true, false, false, true, true}) {
            if (tap) logo.performClick(); else logo.performLongClick();
        }
        // A new Settings screen is built so that it shows the gesture's effect when it is created;
        // the earlier screen is not reused.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llOrganize).getVisibility());

        // The three configure screens share the list, down-button and save ids, so one helper
        // moves the first entry of each down one place.
        moveFirstDown(settings, R.id.btnConfigureDrawer, ConfigureDrawerActivity.class);
        moveFirstDown(settings, R.id.btnConfigureFooter, ConfigureBottomNavActivity.class);
        moveFirstDown(settings, R.id.btnConfigureBody, ConfigureHomePageActivity.class);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        List<String> menu = firstLines(home.findViewById(R.id.drawer_list));
        assertEquals(Arrays.asList("Find a Class", "Find a Club", "My Schedule"), menu.subList(0, 3));
        // The bottom bar is a sibling of the content frame and is found by its id among the
        // parent's children; bar stays null if no child has that id.
        ViewGroup column = (ViewGroup) home.findViewById(R.id.content_frame).getParent();
        View bar = null;
        for (int i = 0; i < column.getChildCount(); i++) if (column.getChildAt(i).getId() == R.id.bottom_nav) bar = column.getChildAt(i);
        assertEquals(Arrays.asList("Check In", "Home", "Reserve", "Find a Club", "Messages"), TestSupport.texts(bar));
        List<String> tiles = TestSupport.texts(home.findViewById(R.id.homepageBody));
        // Only the relative order of these two tiles is checked, not where they stand on the page.
        assertTrue(tiles.toString(), tiles.indexOf("Reserve") < tiles.indexOf("Check In"));
    }

    /** Opens a configure screen from Settings, moves its first item one down and saves. */
    private static void moveFirstDown(Activity settings, int button, Class<? extends Activity> screen) {
        settings.findViewById(button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity configure = Robolectric.buildActivity(screen, intent).setup().get();
        ListView items = configure.findViewById(R.id.lvItems);
        // The down button is on a row view the adapter builds fresh for position 0, not on a row
        // shown in the list. The save that follows is expected to store the moved order.
        items.getAdapter().getView(0, null, items).findViewById(R.id.btnDown).performClick();
        configure.findViewById(R.id.btnSave).performClick();
        // Saving finishes the configure screen.
        assertTrue(configure.isFinishing());
    }

    /**
     * Returns the first text of each row and skips rows that show no text, so the result can be
     * shorter than the adapter's count.
     */
    private static List<String> firstLines(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = TestSupport.texts(list.getAdapter().getView(i, null, list));
            if (!row.isEmpty()) texts.add(row.get(0));
        }
        return texts;
    }

    /**
     * A tick saves the choice and asks the widget to redraw. Robolectric hands an explicit broadcast
     * to every provider with the same filter, so the update is delivered here to the widget it names,
     * as the system does.
     */
    @Test
    public void widgetShowsTheSectionsChosenForIt() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity configure = Robolectric.buildActivity(ConfigureWidgetActivity.class).setup().get();
        TestSupport.settle();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is created before the box is unticked, so its first view, with Messages
        // visible, can be compared with the redrawn view.
        int widgetId = widgets.createWidget(LAFWidget.class, R.layout.laf_widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.laf_widget_Messages).getVisibility());

        CheckBox messages = configure.findViewById(R.id.chkShowMessages);
        assertTrue(messages.isChecked());
        messages.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the update, and it must name the widget provider
        // explicitly.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(LAFWidget.class.getName(), update.getComponent().getClassName());
        // A new provider instance receives the update directly, which delivers it to the named
        // provider only.
        new LAFWidget().onReceive(RuntimeEnvironment.getApplication(), update);
        assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.laf_widget_Messages).getVisibility());
        // Only Messages was unticked, so the check-in section stays visible.
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.laf_widget_CheckIn).getVisibility());
    }

    @Test
    public void privacyOptOutTurnsAnalyticsOff() throws Exception {
        Activity privacy = openFromMenu(R.id.menu_Privacy1, PrivacySettings1.class);
        assertEquals("You can turn off analytics at any time.", ((TextView) privacy.findViewById(R.id.tvNotice)).getText().toString());
        Switch optOut = privacy.findViewById(R.id.swGoogleAnalytics);
        assertFalse(optOut.isChecked());
        // The screen opens with the opt-out switch off and analytics enabled.
        assertTrue(AnalyticsLib.getGoogleAnalyticsEnabled());

        // leaving without Confirm changes nothing
        optOut.setChecked(true);
        // Going back without Confirm drops the switch change.
        privacy.onBackPressed();
        assertTrue(AnalyticsLib.getGoogleAnalyticsEnabled());

        // A fresh screen, whose switch starts from the stored choice, which is still off.
        privacy = Robolectric.buildActivity(PrivacySettings1.class).setup().get();
        ((Switch) privacy.findViewById(R.id.swGoogleAnalytics)).setChecked(true);
        privacy.findViewById(R.id.btnConfirm).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(AnalyticsLib.getGoogleAnalyticsEnabled());
        // The number of logged events is taken before one tracked event and must not grow while
        // the opt-out is on.
        List<String> logged = FirebaseAnalytics.getInstance(privacy).loggedEvents;
        int count = logged.size();
        AnalyticsLib.TrackEvent("about", "A_Share this App", "");
        assertEquals(count, logged.size());

        // the choice is kept: the screen opens with the opt-out on
        Activity again = Robolectric.buildActivity(PrivacySettings1.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.swGoogleAnalytics)).isChecked());
    }
}
