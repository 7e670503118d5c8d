/*
 * Checks that a signed-in member who logs off from Settings and confirms ends up signed out. The
 * test then declines the PIN offer and expects the guest home page, which shows the guest pass
 * tile and no membership card.
 */
package com.garrorex.garrorex.settings;

import static com.garrorex.garrorex.login.Screens.click;
import static com.garrorex.garrorex.login.Screens.dialog;
import static com.garrorex.garrorex.login.Screens.homeTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutReturnsToTheGuestHome() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle();
        settings.findViewById(R.id.btnLogOff).performClick();
        TestSupport.settle();
        // Signing out happens on this OK: the check right after shows the user is already signed
        // out before the PIN prompt is answered.
        click(dialog(), "OK");
        assertFalse(new Lib().IsUserLoggedIn(settings));
        // Without a PIN the app offers one before going home.
        click(dialog(), "Remind Me Later");
        List<String> texts = homeTexts(settings);
        // Both texts are checked in one assertion, with all of the home page's texts as its
        // failure message.
        assertTrue(texts.toString(), texts.contains("Free Guest Pass") && !texts.contains("Membership card"));
    }
}
