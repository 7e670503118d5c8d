package com.garrorex.garrorex.settings;

import static com.garrorex.garrorex.login.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertFalse(new Lib().IsUserLoggedIn(settings));
        // Without a PIN the app offers one before going home.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remind Me Later");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Free Guest Pass") && !texts.contains("Membership card"));
    }
}
