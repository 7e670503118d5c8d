/*
 * Robolectric tests for password sign-in: reaching the login screen from the home's Log In tile or
 * its first-run prompt, signing in, showing the server's message for a wrong password, and
 * reacting when the server refuses a request for an unknown device or an ended session. Screens
 * supplies clicking by visible text, following started activities and filling the form.
 * TestSupport and TestBackend prepare the device, the sign-in and the backend.
 */
package com.garrorex.garrorex.login;

import static com.garrorex.garrorex.login.Screens.click;
import static com.garrorex.garrorex.login.Screens.dialog;
import static com.garrorex.garrorex.login.Screens.homeTexts;
import static com.garrorex.garrorex.login.Screens.next;
import static com.garrorex.garrorex.login.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.TestBackend;
import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void memberLogsInFromTheLogInTile() throws Exception {
        TestSupport.registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Log In is matched by its exact visible text, and the tap goes to the nearest ancestor
        // with a click listener.
        click(home.getWindow().getDecorView(), "Log In");
        Activity login = next(home, LoginActivity.class);
        signIn(login, "ana", "Passw0rd!");
        // A new user is offered a PIN; "Remind Me Later" goes to the member home.
        click(dialog(), "Remind Me Later");
        List<String> texts = homeTexts(login);
        // Checking that Free Guest Pass is absent makes the test fail on a home that still shows
        // guest content, not only on one that lacks the membership card.
        assertTrue(texts.toString(), texts.contains("Membership card") && !texts.contains("Free Guest Pass"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestSupport.registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // The first-run prompt: "Are you a member?" Yes opens the login screen.
        click(home.getWindow().getDecorView(), "Yes");
        Activity login = next(home, LoginActivity.class);
        signIn(login, "ana", "wrong-password");
        List<String> texts = TestSupport.texts(dialog());
        // The server's wording is shown as is in a dialog, and the failed attempt leaves the user
        // signed out.
        assertTrue(texts.toString(), texts.contains("The username or password you entered is incorrect."));
        assertFalse(new Lib().IsUserLoggedIn(login));
    }

    @Test
    public void serverRefusalsByReasonHeader() throws Exception {
        // reason "device": the app believes it is registered, the server does not know the device.
        TestBackend.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("DeviceRegistered", true).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "ana", "Passw0rd!");
        List<String> texts = TestSupport.texts(dialog());
        assertTrue(texts.toString(), texts.contains("This device is not registered. Please try again."));
        // With a default of true, a missing key fails this check as well, so only a
        // DeviceRegistered flag stored as false passes.
        assertFalse(prefs.getBoolean("DeviceRegistered", true));

        // reason "login": the server no longer knows the member's session; the home's calls log the member out.
        TestSupport.login("ana", "Passw0rd!");
        // Replacing the stored Token makes the calls the home makes on start carry a session the
        // backend does not know.
        prefs.edit().putString("Token", "ended-session").commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertFalse(new Lib().IsUserLoggedIn(home));
        // The restart is read from the activities started through the application, where the test
        // expects the logout to start it, not from the home activity.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
