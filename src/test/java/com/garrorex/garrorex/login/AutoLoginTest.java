/*
 * Tests creating a login from an e-mail link. The first test checks that the package manager
 * routes a browsable VIEW intent for the link to EmailLinkReceiver, follows it to
 * AutoCreateAccountActivity, and checks that a wrong first-five answer keeps the create section
 * hidden while the right one shows it with the e-mail prefilled. It then creates the login and
 * checks the sign-in. The second starts the auto-create screen with a token the server rejects and
 * checks the message and that OK leads to the login screen.
 */
package com.garrorex.garrorex.login;

import static com.garrorex.garrorex.login.Screens.click;
import static com.garrorex.garrorex.login.Screens.dialog;
import static com.garrorex.garrorex.login.Screens.homeTexts;
import static com.garrorex.garrorex.login.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.EmailLinkReceiver;
import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    /** Eli (no login, billing account ending 5150, first five 63333) opens the link from his e-mail. */
    @Test
    public void emailLinkCreatesTheLoginAndSignsIn() throws Exception {
        TestSupport.registerDevice();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esporta.example/createlogin?token=AL-1005-R8V1&conf=1"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's intent filter, not just that
        // the activity runs when built directly.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(EmailLinkReceiver.class.getName(), handler.activityInfo.name);
        Activity receiver = Robolectric.buildActivity(EmailLinkReceiver.class, link).setup().get();

        Activity auto = next(receiver, AutoCreateAccountActivity.class);
        // The billing account digits come from the server, so settling must come before they are
        // read.
        TestSupport.settle();
        TextView last4 = auto.findViewById(R.id.textView_Last4Digit);
        // Only the ending is checked, so any text before the four digits is allowed.
        assertTrue(last4.getText().toString(), last4.getText().toString().endsWith("5150"));
        EditText first5 = auto.findViewById(R.id.editText_First5Digits);
        first5.setText("12345");
        auto.findViewById(R.id.button_LoginNextStep).performClick();
        assertTrue(TestSupport.texts(dialog()).contains("Incorrect first five digits."));
        click(dialog(), "Ok");
        // After a wrong answer the create section must stay hidden.
        assertEquals(View.GONE, auto.findViewById(R.id.linearlayout_CreateLogin).getVisibility());
        first5.setText("63333");
        auto.findViewById(R.id.button_LoginNextStep).performClick();
        assertEquals(View.VISIBLE, auto.findViewById(R.id.linearlayout_CreateLogin).getVisibility());
        // The username is prefilled with the member's e-mail, which later serves as the login
        // name.
        assertEquals("eli.fox@example.com", ((EditText) auto.findViewById(R.id.editText_LoginUserName)).getText().toString());
        ((EditText) auto.findViewById(R.id.editText_LoginPassword)).setText("Squat2024");
        ((EditText) auto.findViewById(R.id.editText_LoginPasswordConfirm)).setText("Squat2024");
        auto.findViewById(R.id.button_LoginCreate).performClick();
        TestSupport.settle();

        assertTrue(new Lib().IsUserLoggedIn(auto));
        // The prompt after sign-in must be dismissed before the home texts are read.
        click(dialog(), "Remind Me Later");
        List<String> texts = homeTexts(auto);
        assertTrue(texts.toString(), texts.contains("Membership card"));
        assertTrue(new Lib().Login(auto, "eli.fox@example.com", "Squat2024").Success);
    }

    @Test
    public void unknownLinkShowsTheServersMessageAndOffersLogin() throws Exception {
        TestSupport.registerDevice();
        // The token goes straight in as the "token" extra, skipping the link receiver.
        Activity auto = Robolectric.buildActivity(AutoCreateAccountActivity.class, new Intent().putExtra("token", "AL-0000-NONE")).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(dialog());
        assertTrue(texts.toString(), texts.contains("This link is not valid any more. Please use Create Account on the login screen."));
        click(dialog(), "Ok");
        // Confirming the message must send the user to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
    }
}
