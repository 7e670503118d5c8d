/*
 * Robolectric tests for the membership screen and its tabbed pages: the profile sections, the
 * billing web links, editing personal details, and the receipts, check-ins and training lists.
 * Each test signs in through TestSupport, builds MembershipActivity with the intent the My Account
 * tile uses, and finds a page's root view by its fragment class. The controller stays in the
 * screen field so the after-test step can end the activity's lifecycle, while the before-test step
 * resets two static fragment flags. Some tests open the screen with no active network so nothing
 * downloads, then run a download call themselves to choose when data arrives.
 */
package com.garrorex.garrorex.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TestSupport;
import com.Ui;
import com.garrorex.api.CheckinSummary;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingHistory;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileMyAccountWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.services.ServiceUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    /**
     * Holds the controller of the screen a test opened, so leave can pause, stop and destroy it;
     * it stays null if a test opens none.
     */
    private ActivityController<MembershipActivity> screen;

    /** A new app process starts with these flags unset; Robolectric keeps static fields from test to test. */
    @Before
    public void freshProcess() {
        MembershipProfileFragment.updateContent = false;
        MembershipTrainingFragment.updateContent = false;
    }

    /** The member leaves the screen (its pages unregister their receivers). */
    @After
    public void leave() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void myAccountFromTheSideMenuShowsTheServersProfileSections() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // The tile is found by its class anywhere in the home's view tree, and only its action
        // button is clicked.
        TestSupport.find(home.getWindow().getDecorView(), HomepageTileMyAccountWidget.class).findViewById(R.id.btnAction).performClick();
        // Advancing the looper by 400 ms, rather than only idling, also runs work the click posted
        // with a delay before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MembershipActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the tile's own intent, so the tab extra it chose reaches the screen.
        screen = Robolectric.buildActivity(MembershipActivity.class, intent).setup();
        FragmentActivity membership = screen.get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(page(membership, MembershipProfileFragment.class));
        assertTrue(texts.toString(), texts.contains("Account Information") && texts.contains("Member ID: 100100") && texts.contains("Home Club: Dallas - Uptown"));
        assertTrue(texts.toString(), texts.contains("Billing Information") && texts.contains("Billing Account: ending in 4242"));
        assertTrue(texts.toString(), texts.contains("Personal Information") && texts.contains("Name: Ana Lopez"));
    }

    /** On a phone with nothing saved of the member yet, the pages are built once the member's details arrive. */
    @Test
    public void pagesAreBuiltOnceTheMembersDetailsArrive() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        // Deleting the stored customer details leaves the profile page nothing to show at first,
        // so the page must be filled when the details arrive.
        RuntimeEnvironment.getApplication().deleteFile("CustomerBasic");
        screen = Robolectric.buildActivity(MembershipActivity.class, myAccountIntent()).setup();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(page(screen.get(), MembershipProfileFragment.class));
        assertTrue(texts.toString(), texts.contains("Member ID: 100100"));
    }

    @Test
    public void billingUpdateAndCancelOpenTheClubsWebPages() throws Exception {
        FragmentActivity membership = openMyAccount("ana");
        View profile = page(membership, MembershipProfileFragment.class);
        // The billing edit control is a text view whose first text is Update; clicking it starts
        // WebPageActivity with the payment page in the url extra.
        assertEquals("Update", TestSupport.texts(profile.findViewById(R.id.tvBillingInfoEdit)).get(0));
        profile.findViewById(R.id.tvBillingInfoEdit).performClick();
        Intent web = shadowOf(membership).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/membership/payment", web.getStringExtra("url"));

        // Cancel works the same way; the earlier intent was already consumed, so this reads the
        // one the cancel link started.
        profile.findViewById(R.id.txtCancelMembership).performClick();
        assertEquals("https://www.example.com/membership/cancel", shadowOf(membership).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void editedMobilePhoneIsSavedAndShownOnTheProfile() throws Exception {
        FragmentActivity membership = openMyAccount("dan");
        page(membership, MembershipProfileFragment.class).findViewById(R.id.tvPersonalInfoEdit).performClick();
        Intent edit = shadowOf(membership).getNextStartedActivity();
        assertEquals(MembershipEditActivity.class.getName(), edit.getComponent().getClassName());

        FragmentActivity editor = Robolectric.buildActivity(MembershipEditActivity.class, edit).setup().get();
        TestSupport.settle();
        EditText cell = editor.findViewById(R.id.editText_MembershipCell);
        // A number too short to be valid: saving shows a dialog that names the problem, and the
        // editor stays open.
        cell.setText("555-12");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        // a wrong number is named in words and keeps the form open
        AlertDialog correct = Ui.shownDialog(editor);
        assertEquals("Please enter a valid mobile phone number.\n", shadowOf(correct).getMessage().toString());
        assertFalse(editor.isFinishing());
        correct.dismiss();
        // A complete number passes: the editor saves, finishes with RESULT_OK and the stored
        // customer record holds the new number.
        cell.setText("(555) 987-6543");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        TestSupport.settle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("(555) 987-6543", new Lib().GetCustomerInfo(RuntimeEnvironment.getApplication()).MobilePhone);

        // The edit result is handed back to the membership screen by hand; the refreshed profile
        // line is checked only after the looper has run what that result posted.
        shadowOf(membership).receiveResult(edit, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.texts(page(membership, MembershipProfileFragment.class)).contains("Mobile: (555) 987-6543"));
    }

    /** When the member's details cannot be loaded, the edit screen stops its spinner and says so. */
    @Test
    public void editScreenSaysWhenTheDetailsCannotBeLoaded() throws Exception {
        FragmentActivity membership = openMyAccount("dan");
        page(membership, MembershipProfileFragment.class).findViewById(R.id.tvPersonalInfoEdit).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network while the editor is built and settles, its load of the member's
        // details fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity editor = Robolectric.buildActivity(MembershipEditActivity.class, shadowOf(membership).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // The network is restored afterwards so later requests in the same process go online
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals("Your information could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The spinner must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, editor.findViewById(R.id.progressBar).getVisibility());
    }

    /** An address with a letter outside ASCII is saved: the request's length counts its bytes. */
    @Test
    public void addressWithAnAccentIsSaved() throws Exception {
        FragmentActivity membership = openMyAccount("dan");
        page(membership, MembershipProfileFragment.class).findViewById(R.id.tvPersonalInfoEdit).performClick();
        FragmentActivity editor = Robolectric.buildActivity(MembershipEditActivity.class, shadowOf(membership).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        ((EditText) editor.findViewById(R.id.editText_MembershipAddress)).setText("12 Pe\u00f1a St");
        shadowOf(editor).clickMenuItem(R.id.menu_MembershipSave);
        TestSupport.settle();
        assertTrue(editor.isFinishing());
        assertEquals("12 Pe\u00f1a St", new Lib().GetCustomerInfo(RuntimeEnvironment.getApplication()).Address);
    }

    @Test
    public void receiptsReachTheOpenReceiptsTabAndOneOpens() throws Exception {
        FragmentActivity membership = openBeforeTheDownloadsEnd("ana");
        selectTab(membership, "Receipts");
        ListView list = page(membership, MembershipReceiptFragment.class).findViewById(R.id.listView_MembershipList);
        // The screen was opened offline, so the Receipts list starts with no rows.
        assertEquals(0, list.getCount());

        // The test runs the receipt download itself while the page is showing, so the rows must
        // reach the tab that is already open.
        ServiceUtil.GetReceipt(false);
        TestSupport.settle();
        List<String> texts = TestSupport.texts(list);
        // The rows are counted, so the check holds whatever other receipts the backend returns
        // besides the two monthly ones.
        assertTrue(texts.toString(), texts.stream().filter(t -> t.startsWith("Monthly dues ")).count() >= 2);

        // Clearing the recorded dialogs lets getLatestDialog return only the dialog opened by the
        // row click.
        ShadowDialog.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.settle();
        AlertDialog receipt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title only has to start with the list's second text, so it may carry more after it.
        assertTrue(shadowOf(receipt).getTitle().toString().startsWith(texts.get(1)));
        // The receipt dialog's view is a WebView, and the HTML last loaded into it is read from
        // its shadow.
        String html = shadowOf((WebView) shadowOf(receipt).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Receipt #") && html.contains("Ana Lopez, member 100100"));
    }

    @Test
    public void checkinsTabListsTheServersCheckins() throws Exception {
        FragmentActivity membership = openMyAccount("ana");
        selectTab(membership, "Checkins");
        ListView list = page(membership, CheckinHistoryFragment.class).findViewById(R.id.listView_MembershipList);
        // The expected rows come from the same backend through Lib for the range 2000 to 2100, and
        // the list must have exactly one row per check-in returned.
        ArrayList<CheckinSummary> server = new Lib().GetCheckinHistory(RuntimeEnvironment.getApplication(), "2000-01-01", "2100-01-01");
        assertTrue(server.size() >= 8);
        assertEquals(server.size(), list.getAdapter().getCount());
        List<String> texts = TestSupport.texts(list.getChildAt(0));
        // OffsetDateTime keeps the local time given with the offset, so the expected text is that
        // time in month-day-year with 12-hour clock and AM or PM in US English, with no zone
        // conversion.
        String date = OffsetDateTime.parse(server.get(0).DateStr).format(DateTimeFormatter.ofPattern("MM-dd-yyyy h:mm a", Locale.US));
        assertTrue(texts.toString(), texts.contains(date) && texts.contains(server.get(0).ClubName));
    }

    @Test
    public void trainingTabListsThePersonalTrainingSessions() throws Exception {
        FragmentActivity membership = openBeforeTheDownloadsEnd("ana");
        selectTab(membership, "Training");
        ListView list = page(membership, MembershipTrainingFragment.class).findViewById(R.id.listView_MembershipList);

        // The page is already showing when the training download runs, so its adapter must take up
        // the sessions that arrive later.
        ServiceUtil.GetTrainingHistory(true);
        TestSupport.settle();
        // The sessions the page should list are read back through Lib with an empty argument and
        // compared by count with the adapter.
        ArrayList<TrainingHistory> server = new Lib().GetTrainingHistory(RuntimeEnvironment.getApplication(), "");
        assertTrue(server.size() >= 2);
        assertEquals(server.size(), list.getAdapter().getCount());
        assertTrue(TestSupport.texts(list.getChildAt(0)).contains("Dallas - Uptown - Tom Reed"));
    }

    /** Signs in and opens the membership screen as the My Account tile does. */
    private FragmentActivity openMyAccount(String user) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        screen = Robolectric.buildActivity(MembershipActivity.class, myAccountIntent()).setup();
        // Settling before returning lets the pages show the downloaded data when the test reads
        // them.
        TestSupport.settle();
        return screen.get();
    }

    /**
     * On a phone the downloads the screen and its pages start end after the pages are up. Here the backend answers
     * first, so the screen opens offline (nothing is downloaded) and the test then runs the page's download itself.
     */
    private FragmentActivity openBeforeTheDownloadsEnd(String user) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network is removed only while setup builds the activity, then restored so the test's
        // own download calls reach the backend.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(MembershipActivity.class, myAccountIntent()).setup();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        return screen.get();
    }

    private static Intent myAccountIntent() {
        // The tab extra names the account tab, which opens the screen on the profile page.
        return new Intent(RuntimeEnvironment.getApplication(), MembershipActivity.class).putExtra("tab", MembershipActivity.tabNames.account);
    }

    /**
     * Selects every tab whose text equals the title exactly; a title that matches none selects
     * nothing and leaves the current tab showing.
     */
    private static void selectTab(FragmentActivity membership, String title) {
        TabLayout tabs = membership.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // Idling runs the work the selection posted before the caller looks up the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first fragment of the given class that the activity's fragment
     * manager holds; that view is null if the fragment has not created one.
     */
    private static View page(FragmentActivity membership, Class<? extends Fragment> type) {
        for (Fragment f : membership.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
