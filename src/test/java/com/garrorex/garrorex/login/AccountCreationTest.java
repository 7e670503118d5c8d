/*
 * Tests creating and resetting a member's online login through the login screens, using seeded
 * members identified by key tag. The first test creates a login from the Create button and checks
 * the logged-in state, the home texts and that the new credentials log in. The second makes sure a
 * first login exists by calling VerifyAccount and CreateAccount directly, then resets it through
 * Forgot and checks that the old credentials fail. The third covers an unknown key tag, a wrong
 * verification answer and the offer to reset an existing login. Shared screen steps go through the
 * Screens helpers.
 */
package com.garrorex.garrorex.login;

import static com.garrorex.garrorex.login.Screens.click;
import static com.garrorex.garrorex.login.Screens.dialog;
import static com.garrorex.garrorex.login.Screens.homeTexts;
import static com.garrorex.garrorex.login.Screens.identifyAndVerify;
import static com.garrorex.garrorex.login.Screens.next;
import static com.garrorex.garrorex.login.Screens.setCredentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.BaseActivity;
import com.TestSupport;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.api.VerifyAccountData;
import com.garrorex.api.VerifyAccountStatus;
import com.garrorex.esporta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountCreationTest {

    /** Ben (key tag 100200, paid in full, has an e-mail) has no online login yet. */
    @Test
    public void memberCreatesAnOnlineAccount() throws Exception {
        TestSupport.registerDevice();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity create = identifyAndVerify(login, R.id.button_LoginCreate, "100200", "Email address", "ben.carter@example.com");
        // The e-mail given during verification must be prefilled on the creation screen.
        assertEquals("ben.carter@example.com", ((EditText) create.findViewById(R.id.editText_LoginEmail)).getText().toString());
        setCredentials(create, "ben.carter", "Lift2024");

        assertTrue(new Lib().IsUserLoggedIn(create));
        // The prompt shown after login must be dismissed before the home texts are read.
        click(dialog(), "Remind Me Later");
        List<String> texts = homeTexts(create);
        assertTrue(texts.toString(), texts.contains("Membership card"));
        // A fresh Login call with the new credentials must succeed against the backend.
        assertTrue(new Lib().Login(create, "ben.carter", "Lift2024").Success);
    }

    /** Carla (key tag 100300, paid in full, no e-mail) is given a login, then resets it through "Forgot". */
    @Test
    public void memberResetsTheLogin() throws Exception {
        TestSupport.registerDevice();
        Context context = RuntimeEnvironment.getApplication();
        Lib lib = new Lib();
        MemberAccount carla = new MemberAccount();
        carla.BarcodeID = "100300";
        carla.Zipcode = "75039";
        carla.LastName = "Diaz";
        VerifyAccountData data = new VerifyAccountData();
        data.MemberAccount = carla;
        data.IsCreate = true;
        // Verifying with key tag, zip code and last name in create mode returns the token that
        // CreateAccount needs.
        ApiCallResults verified = lib.VerifyAccount(context, data);
        // The first login is created only when verification succeeds with an empty message.
        // Otherwise the reset below runs against whatever login the member already has.
        if (verified.Success && verified.Message.isEmpty()) {
            carla.Token = ((VerifyAccountStatus) verified.Data).Token;
            carla.Username = "carla.first";
            carla.Password = "First123";
            assertTrue(lib.CreateAccount(context, carla).Success);
        }

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity reset = identifyAndVerify(login, R.id.button_LoginForgotPwd, "100300", "Last name", "Diaz");
        ((EditText) reset.findViewById(R.id.editText_LoginEmail)).setText("carla.diaz@example.com");
        setCredentials(reset, "carla.diaz", "Reset123");

        assertTrue(lib.IsUserLoggedIn(reset));
        assertTrue(lib.Login(context, "carla.diaz", "Reset123").Success);
        // Once the reset succeeds, the first credentials must be refused with the backend's
        // standard message.
        assertEquals("The username or password you entered is incorrect.", lib.Login(context, "carla.first", "First123").Message);
    }

    @Test
    public void unknownKeyTagWrongAnswerAndExistingLogin() throws Exception {
        TestSupport.registerDevice();
        // Starts identification directly in Create mode with an empty barcode, skipping the login
        // screen.
        Intent intent = new Intent().putExtra(LoginIdentificationFragment.MODE, "Create").putExtra(LoginIdentificationFragment.BARCODE, "");
        Activity identify = Robolectric.buildActivity(LoginIdentificationActivity.class, intent).setup().get();
        EditText keyTag = identify.findViewById(R.id.editText_LoginMemberKeyTag);
        keyTag.setText("999999");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(dialog());
        // Element 0 of the dialog's texts is its title and element 1 is the message.
        assertTrue(texts.toString(), texts.get(1).startsWith("We could not find a membership with that key tag number."));

        // Ana already has a login: she proves her membership with the first five digits of her billing account.
        keyTag.setText("100100");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        Activity verify = next(identify, LoginVerificationActivity.class);
        EditText answer = verify.findViewById(R.id.editText_LoginVerificaiton);
        answer.setText("12345");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        assertEquals("The information you entered does not match our records.", TestSupport.texts(dialog()).get(1));
        // The mismatch dialog must be closed before the next answer is sent.
        click(dialog(), "OK");

        // The right first five digits lead to the dialog for a member who already has a login.
        answer.setText("41111");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        texts = TestSupport.texts(dialog());
        assertEquals("Account Options", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("You already have an online account."));
        click(dialog(), "Yes");
        Activity reset = next(verify, LoginAccountCreationActivity.class);
        // Accepting opens the account screen in reset mode, which shows in its action bar title.
        assertEquals("Reset Account", ((BaseActivity) reset).getSupportActionBar().getTitle().toString());
    }
}
