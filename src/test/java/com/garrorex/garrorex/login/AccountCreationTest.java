package com.garrorex.garrorex.login;

import static com.garrorex.garrorex.login.LoginTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.garrorex.garrorex.navigation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountCreationTest {

    /** Ben (key tag 100200, paid in full, has an e-mail) has no online login yet. */
    @Test
    public void memberCreatesAnOnlineAccount() throws Exception {
        TestSupport.registerDevice();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_LoginCreate).performClick();
        Activity identify = next(login, LoginIdentificationActivity.class);
        ((EditText) identify.findViewById(R.id.editText_LoginMemberKeyTag)).setText("100200");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        Activity verify = next(identify, LoginVerificationActivity.class);
        EditText answer = verify.findViewById(R.id.editText_LoginVerificaiton);
        assertEquals("Email address", answer.getHint().toString());
        answer.setText("ben.carter@example.com");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        Activity create = next(verify, LoginAccountCreationActivity.class);
        ((EditText) create.findViewById(R.id.editText_LoginUserName)).setText("ben.carter");
        ((EditText) create.findViewById(R.id.editText_LoginPassword)).setText("Lift2024");
        ((EditText) create.findViewById(R.id.editText_LoginPasswordConfirm)).setText("Lift2024");
        assertEquals("ben.carter@example.com", ((EditText) create.findViewById(R.id.editText_LoginEmail)).getText().toString());
        create.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        assertTrue(new Lib().IsUserLoggedIn(create));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remind Me Later");
        Activity home = next(create, MainActivity.class);
        TestSupport.settle();
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Membership card"));
        assertTrue(new Lib().Login(home, "ben.carter", "Lift2024").Success);
    }

    /** Carla (key tag 100300, paid in full, no e-mail) is given a login, then resets it through "Forgot". */
    @Test
    public void memberResetsTheLogin() throws Exception {
        TestSupport.registerDevice();
        Lib lib = new Lib();
        MemberAccount carla = new MemberAccount();
        carla.BarcodeID = "100300";
        carla.Zipcode = "75039";
        carla.LastName = "Diaz";
        VerifyAccountData data = new VerifyAccountData();
        data.MemberAccount = carla;
        data.IsCreate = true;
        ApiCallResults verified = lib.VerifyAccount(RuntimeEnvironment.getApplication(), data);
        if (verified.Success && verified.Message.isEmpty()) {
            carla.Token = ((VerifyAccountStatus) verified.Data).Token;
            carla.Username = "carla.first";
            carla.Password = "First123";
            assertTrue(lib.CreateAccount(RuntimeEnvironment.getApplication(), carla).Success);
        }

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_LoginForgotPwd).performClick();
        Activity identify = next(login, LoginIdentificationActivity.class);
        ((EditText) identify.findViewById(R.id.editText_LoginMemberKeyTag)).setText("100300");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        Activity verify = next(identify, LoginVerificationActivity.class);
        EditText answer = verify.findViewById(R.id.editText_LoginVerificaiton);
        assertEquals("Last name", answer.getHint().toString());
        answer.setText("Diaz");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        Activity reset = next(verify, LoginAccountCreationActivity.class);
        ((EditText) reset.findViewById(R.id.editText_LoginUserName)).setText("carla.diaz");
        ((EditText) reset.findViewById(R.id.editText_LoginPassword)).setText("Reset123");
        ((EditText) reset.findViewById(R.id.editText_LoginPasswordConfirm)).setText("Reset123");
        ((EditText) reset.findViewById(R.id.editText_LoginEmail)).setText("carla.diaz@example.com");
        reset.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();

        assertTrue(lib.IsUserLoggedIn(reset));
        assertTrue(lib.Login(reset, "carla.diaz", "Reset123").Success);
        assertEquals("The username or password you entered is incorrect.", lib.Login(reset, "carla.first", "First123").Message);
    }

    @Test
    public void unknownKeyTagWrongAnswerAndExistingLogin() throws Exception {
        TestSupport.registerDevice();
        Intent intent = new Intent().putExtra(LoginIdentificationFragment.MODE, "Create").putExtra(LoginIdentificationFragment.BARCODE, "");
        Activity identify = Robolectric.buildActivity(LoginIdentificationActivity.class, intent).setup().get();
        EditText keyTag = identify.findViewById(R.id.editText_LoginMemberKeyTag);
        keyTag.setText("999999");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        assertTrue(dialogTexts().toString(), dialogTexts().get(1).startsWith("We could not find a membership with that key tag number."));

        // Ana already has a login: she proves her membership with the first five digits of her billing account.
        keyTag.setText("100100");
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        Activity verify = next(identify, LoginVerificationActivity.class);
        EditText answer = verify.findViewById(R.id.editText_LoginVerificaiton);
        answer.setText("12345");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        assertEquals("The information you entered does not match our records.", dialogTexts().get(1));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        answer.setText("41111");
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        List<String> question = dialogTexts();
        assertEquals("Account Options", question.get(0));
        assertTrue(question.get(1), question.get(1).startsWith("You already have an online account."));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        Activity reset = next(verify, LoginAccountCreationActivity.class);
        assertEquals("Reset Account", ((BaseActivity) reset).getSupportActionBar().getTitle().toString());
    }

    static List<String> dialogTexts() {
        return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
