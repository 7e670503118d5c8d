package com.garrorex.garrorex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TestBackend;
import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void memberLogsInFromTheLogInTile() throws Exception {
        TestSupport.registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        click(home.getWindow().getDecorView(), "Log In");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText("ana");
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText("Passw0rd!");
        login.findViewById(R.id.button_Login).performClick();
        TestSupport.settle();
        // A new user is offered a PIN; "Remind Me Later" goes to the member home.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remind Me Later");
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity member = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(member.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Membership card") && !texts.contains("Free Guest Pass"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestSupport.registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // The first-run prompt: "Are you a member?" Yes opens the login screen.
        click(home.getWindow().getDecorView(), "Yes");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText("ana");
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText("wrong-password");
        login.findViewById(R.id.button_Login).performClick();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("The username or password you entered is incorrect."));
        assertFalse(new com.garrorex.api.Lib().IsUserLoggedIn(login));
    }

    @Test
    public void serverRefusalsByReasonHeader() throws Exception {
        // reason "device": the app believes it is registered, the server does not know the device.
        TestBackend.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("DeviceRegistered", true).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText("ana");
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText("Passw0rd!");
        login.findViewById(R.id.button_Login).performClick();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("This device is not registered. Please try again."));
        assertFalse(prefs.getBoolean("DeviceRegistered", true));

        // reason "login": the server no longer knows the member's session; the home's calls log the member out.
        TestSupport.login("ana", "Passw0rd!");
        prefs.edit().putString("Token", "ended-session").commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertFalse(new com.garrorex.api.Lib().IsUserLoggedIn(home));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** Clicks the nearest clickable view around the visible text. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + TestSupport.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
