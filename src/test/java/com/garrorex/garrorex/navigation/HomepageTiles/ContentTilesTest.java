/*
 * Checks where a signed-in member's content tiles and side-menu rows lead: a dialog of partner
 * programs, web pages shown in WebPageActivity, a row that starts nothing, and a tile that shows
 * HTML text. pageLoaded builds WebPageActivity from the intent a tile started and reads the URL
 * its WebView last loaded, so each web check compares the final address rather than the intent's
 * extras.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.navigation.SideMenu;
import com.garrorex.garrorex.util.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContentTilesTest {

    private static Activity memberHome(String user) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle() lets pending work finish before any tile is read or clicked.
        TestSupport.settle();
        return home;
    }

    /** The page WebPageActivity loads for the intent a tile started. */
    private static String pageLoaded(Intent intent) {
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        return shadowOf(TestSupport.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** Partner Programs offers the landing pages; each opens the page the member's data names. */
    @Test
    public void partnerProgramOpensItsLandingPage() throws Exception {
        Activity home = memberHome("ana");
        SideMenu.clickRow(home, "Partner Programs");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Partner Programs", shadowOf(choices).getTitle().toString());
        View list = shadowOf(choices).getView();
        assertEquals(java.util.Arrays.asList("HIIT", "Hot Yoga", "Stretch", "Group Training", "Pilates", "NCFIT"), TestSupport.texts(list));

        Screens.click(list, "HIIT");
        // The pick closes the dialog and starts the page after a delay; 300 ms of looper time lets
        // both happen before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(!choices.isShowing());
        // The landing page comes from the local test server on port 8765.
        assertEquals("http://localhost:8765/Data/Pages/hiit.html", pageLoaded(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void giftCardTileOpensThePurchasePageForTheMember() throws Exception {
        Activity home = memberHome("ana");
        Screens.click(home.findViewById(R.id.homepageBody), "Gift Cards");
        // The expected CustId is rebuilt with the same arithmetic: 1001 * 7919 = 7926919, plus
        // 0x5A5A (23130) gives 7950049, which toHexString writes as 794ee1.
        String encryptedId = Integer.toHexString(1001 * 7919 + 0x5A5A);
        assertEquals("https://www.example.com/giftcards?CustId=" + encryptedId, pageLoaded(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void heartRateMonitorRowOpensNothing() throws Exception {
        Activity home = memberHome("ana");
        SideMenu.clickRow(home, "Heart Rate Monitor");
        // A null next intent means the row started no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void textTileShowsItsHtmlOnTheProfilePageOfTheSideMenu() throws Exception {
        Activity page = SideMenu.open("ana", "My Profile", MainActivity.class);
        TestSupport.settle();
        WebView text = TestSupport.find(page.findViewById(R.id.homepageBody), WebView.class);
        // The tile's HTML reaches the WebView through loadDataWithBaseURL, so the recorded data
        // field holds it unchanged.
        assertEquals("<b>Questions?</b> Ask at the front desk of any club.", shadowOf(text).getLastLoadDataWithBaseURL().data);
    }
}
