/*
 * Drives the About screen, the device info screen and the Contact Us screen from the home page, as
 * a user reaches them. Each About test opens the home page, picks About from the menu and builds
 * AboutActivity from the intent that was started. The controller is kept in a field so @After can
 * take the screen through pause, stop and destroy. The tests check the list's entries and what
 * each entry starts, the hidden logo gestures, and zip-code lookup.
 */
package com.garrorex.garrorex.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.TestBackend;
import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.WebPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Set only by openAbout. It stays null in tests that never open About, which leaves leaveAbout
     * with nothing to do.
     */
    private ActivityController<AboutActivity> aboutScreen;

    /** Leaves About as the user does, which unregisters its receivers (their flags are static). */
    @After
    public void leaveAbout() {
        if (aboutScreen != null) aboutScreen.pause().stop().destroy();
    }

    /** Opens the overflow menu's About from the home page. */
    private Activity openAbout() throws Exception {
        TestBackend.start();
        // The home page is built without an intent, as at launch. settle lets its background
        // loading finish before the menu is used.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Clicking the menu item only records the intent AboutActivity would get. The test then
        // builds that activity itself from the same intent.
        shadowOf(home).clickMenuItem(R.id.menu_About);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        aboutScreen = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        TestSupport.settle();
        return aboutScreen.get();
    }

    private static List<String> entries(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter's items are AboutAdapter.AboutItem objects, and the entry names come from
        // their name field, not from rendered rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((AboutAdapter.AboutItem) list.getAdapter().getItem(i)).name);
        return names;
    }

    @Test
    public void aboutShowsVersionAndLinksAndReDownloadsClubData() throws Exception {
        Activity about = openAbout();
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("Version: " + versionName, ((TextView) about.findViewById(R.id.textView_AboutVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.textView_AboutData)).getText().toString().startsWith("Data: "));

        // the legal links come from club.db; a guest has no "Sync my profile"
        ListView list = about.findViewById(R.id.listView_About);
        // This is the list for a guest, with no sign-in before openAbout. A signed-in member gets
        // a sixth entry, checked at index 5 in the next test.
        assertEquals(List.of("Share this App", "Leave a Review", "Privacy Policy", "Terms and Conditions", "Download Latest Class Schedule"), entries(list));

        // Index 3 is "Terms and Conditions". Its URL is expected to reach WebPageActivity in the
        // "url" extra.
        shadowOf(list).performItemClick(3);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/terms", page.getStringExtra("url"));

        // Index 4 re-downloads the club data in the background. Hence the settle before the toast
        // is read.
        shadowOf(list).performItemClick(4);
        TestSupport.settle();
        assertEquals("Database updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInMemberCanSyncTheProfile() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity about = openAbout();
        ListView list = about.findViewById(R.id.listView_About);
        // Sign-in adds the sync entry after the five guest entries, so it sits at index 5.
        assertEquals("Sync my profile", entries(list).get(5));
        shadowOf(list).performItemClick(5);
        TestSupport.settle();
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
    }

    /** Nine taps and a long press on the logo ask the server for its status; another sequence shows the credits. */
    @Test
    public void hiddenServerCheckReportsTheStandInsStatus() throws Exception {
        Activity about = openAbout();
        View logo = about.findViewById(R.id.imageView1);
        // The order matters: exactly nine clicks, then one long click, opens the server status
        // dialog.
        for (int i = 0; i < 9; i++) logo.performClick();
        logo.performLongClick();
        TestSupport.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Status", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The message is expected to report the TestBackend on localhost:8765 answering with
        // status 200.
        assertTrue(message, message.contains("API call status: 200") && message.contains("Web Host Name: localhost:8765")
                && message.contains("App Host Name: backend") && message.contains("DB call was Ok"));

        // The credits sequence is two taps, a long press, three taps and a long press. The dialog
        // appears at once, with no settle.
        for (boolean tap : new boolean[]{true, true, false, true, true, true, false}) {
            if (tap) logo.performClick(); else logo.performLongClick();
        }
        assertEquals("Ta Dah", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void deviceInfoShowsWhatSupportAsksFor() throws Exception {
        TestBackend.start();
        // Device info is reached straight from the home page's menu. No settle runs first, since
        // the test reads no loaded data.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_device_info);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        String text = ((TextView) info.findViewById(R.id.tvDeviceInfo)).getText().toString();
        // The device id is checked against AppUtil's own value, and the server address against the
        // TestBackend's port and the /Services/ path.
        assertTrue(text, text.contains("Device ID: " + new com.garrorex.app.AppUtil().GetDeviceId(info))
                && text.contains("Server: http://localhost:8765/Services/"));
    }

    @Test
    public void contactUsTileShowsTheNearestClubsPhoneAndTheEmail() throws Exception {
        TestBackend.start();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // The tile is found by its visible text inside the home page body, not by id.
        Screens.click(home.findViewById(R.id.homepageBody), "Contact Us");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());

        Activity contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        TestSupport.settle();
        assertEquals("memberservices@example.com", ((TextView) contact.findViewById(R.id.txtEmail)).getText().toString());
        TextView zip = contact.findViewById(R.id.editText_SearchZipCode);
        // A five-digit zip plus the search action from the keyboard is expected to fill in the
        // nearest club's phone number.
        zip.setText("75214");
        zip.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("(214) 555-0102", ((TextView) contact.findViewById(R.id.txtPhone)).getText().toString());
        // A four-digit zip is expected to be refused with the search_postal string as a toast.
        zip.setText("7521");
        zip.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(contact.getString(R.string.search_postal), ShadowToast.getTextOfLatestToast());
    }
}
