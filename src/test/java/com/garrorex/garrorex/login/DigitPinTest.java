/*
 * Robolectric tests for the four-digit PIN: creating it after a password sign-in, logging in with
 * it, changing and deleting it from Settings, falling back to the password login when the stored
 * password is refused, and deleting it after repeated wrong entries. Each test taps the on-screen
 * keypad through the private type helper. It follows every started activity with Screens.next,
 * which asserts the expected class before building that activity. Saved state is read back through
 * Lib and AppUtil, so the tests check the stored PIN or whether one exists rather than what a view
 * shows.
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
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DigitPinTest {

    @Test
    public void pinLoginAfterPinCreation() throws Exception {
        TestSupport.registerDevice();
        // setup() takes the login screen through create, start and resume, so its views and
        // listeners are ready before signIn fills the form.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "dan", "Passw0rd!");
        // The PIN offer after login: Yes opens PIN creation; the PIN is typed twice.
        click(dialog(), "Yes");
        // Choosing Yes must start DigitPinCreateActivityStep1; next fails the test if any other
        // activity, or none, was started.
        Activity create = next(login, DigitPinCreateActivityStep1.class);
        // The first entry of four digits is taken as the new PIN and the second as its
        // confirmation; only after the matching second entry does the screen start MainActivity.
        type(create, "2580");
        type(create, "2580");
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

        // Logging out keeps the PIN, so the home built next offers the PIN screen from its Login
        // menu item rather than the password form.
        new Lib().Logout(login);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Home menu "Login" opens the PIN screen once a PIN exists.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_Login));
        Activity pin = next(home, DigitPinLoginActivity.class);
        // A wrong PIN keeps the screen open and sets the status text.
        type(pin, "1111");
        assertEquals("Wrong PIN.", ((TextView) pin.findViewById(R.id.statusMessage)).getText().toString());
        // Clear empties the digits already typed, so the correct PIN that follows starts from an
        // empty entry instead of being appended to 1111.
        pin.findViewById(R.id.buttonClear).performClick();
        type(pin, "2580");
        TestSupport.settle();
        // homeTexts reads the intent the PIN screen started, so a correct PIN must both sign in
        // and open MainActivity.
        assertTrue(new Lib().IsUserLoggedIn(pin));
        List<String> texts = homeTexts(pin);
        assertTrue(texts.toString(), texts.contains("Membership card"));
    }

    @Test
    public void pinIsCreatedChangedAndDeletedFromSettings() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle();
        // With no PIN saved, Settings shows a Create PIN entry; click finds it by its exact text
        // and taps its nearest clickable ancestor.
        click(settings.getWindow().getDecorView(), "Create PIN");
        Activity create = next(settings, DigitPinCreateActivityStep1.class);
        type(create, "1234");
        type(create, "1234");
        assertEquals("1234", new Lib().getDigitalPin().DigitPin);

        // A fresh Settings instance is built so its entries are laid out now that a PIN exists;
        // the one built earlier was drawn before the PIN was saved.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle();
        click(settings.getWindow().getDecorView(), "Manage PIN");
        // Managing the PIN asks for it first on the PIN login screen; the correct PIN then opens
        // DigitPinManageActivity instead of the home.
        Activity pin = next(settings, DigitPinLoginActivity.class);
        type(pin, "1234");
        TestSupport.settle();
        Activity manage = next(pin, DigitPinManageActivity.class);

        manage.findViewById(R.id.btnResetPin).performClick();
        // Reset reuses the creation screen; a second entry that differs is rejected and leaves the
        // saved PIN at 1234.
        Activity change = next(manage, DigitPinCreateActivityStep1.class);
        type(change, "5678");
        type(change, "5679");
        String status = ((TextView) change.findViewById(R.id.statusMessage)).getText().toString();
        assertTrue(status, status.startsWith("The PINs did not match"));
        assertEquals("1234", new Lib().getDigitalPin().DigitPin);
        // After a mismatch the same screen accepts a new pair of entries, so 5678 twice replaces
        // the saved PIN.
        type(change, "5678");
        type(change, "5678");
        assertEquals("5678", new Lib().getDigitalPin().DigitPin);

        // manage is still the instance built before the change, and its delete button works on the
        // PIN saved since.
        manage.findViewById(R.id.btnDeletePin).performClick();
        assertFalse(new AppUtil().HasPin(manage));
        assertEquals(MainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinLoginAfterThePasswordChangedElsewhereAsksForTheLogin() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Lib lib = new Lib();
        // A PIN is saved directly, then the stored account is overwritten with a password other
        // than the one used to sign in, so the PIN matches but the saved credentials are refused
        // when the PIN screen uses them.
        DigitPin pin = new DigitPin();
        pin.DigitPin = "1357";
        lib.saveDigitalPin(pin);
        MemberAccount stale = new MemberAccount();
        stale.Username = "ana";
        stale.Password = "Old-passw0rd";
        lib.SaveUser(RuntimeEnvironment.getApplication(), stale);

        Activity pinLogin = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        type(pinLogin, "1357");
        TestSupport.settle();
        // The refusal shows a toast, sends the user to LoginActivity and leaves them signed out.
        assertEquals("Unable to login. Your password may have changed.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(pinLogin).getNextStartedActivity().getComponent().getClassName());
        assertFalse(lib.IsUserLoggedIn(pinLogin));
    }

    /** The ten wrong PINs that delete the PIN are counted across visits to the PIN screen. */
    @Test
    public void tenWrongPinsOverTwoVisitsDeleteThePin() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        DigitPin saved = new DigitPin();
        saved.DigitPin = "1357";
        new Lib().saveDigitalPin(saved);
        Activity first = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        // Nine wrong PINs, each cleared before the next, leave the PIN in place on the first
        // screen.
        for (int i = 0; i < 9; i++) {
            type(first, "2468");
            first.findViewById(R.id.buttonClear).performClick();
        }
        assertTrue(new AppUtil().HasPin(first));

        // The tenth wrong entry is made on a new instance of the screen, so the count of nine must
        // outlive the first activity.
        Activity again = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        type(again, "2468");
        assertFalse(new AppUtil().HasPin(again));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Maps each character to its key by its offset from '0', so "2580" clicks button2, button5,
     * button8 and button0; any non-digit character gives an index outside the array and throws.
     */
    private static void type(Activity a, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) a.findViewById(keys[c - '0']).performClick();
    }
}
