/*
 * Static helpers for the login tests that act on views as a user would and assert which activity
 * each action started. The view lookup walks the tree for exact visible text, and next checks the
 * last started intent against an expected class before building that activity from it. The form
 * and home helpers chain these with TestSupport.settle, so each step can read the results of the
 * one before. The helpers keep no state of their own and depend on Robolectric's record of started
 * activities and shown dialogs.
 */
package com.garrorex.garrorex.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the login tests share: tapping what the user sees, following the screen the app opens next, filling the login forms. */
public final class Screens {

    /** Clicks the nearest clickable view around the visible text. */
    public static void click(View root, String text) {
        View v = find(root, text);
        // A missing text fails with every text that root shows, which makes the failing lookup
        // readable.
        if (v == null) throw new AssertionError("no " + text + " in " + TestSupport.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Idling the main looper runs what the click posted, such as showing a dialog or starting
        // an activity, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order, returning the first exact, case-sensitive match; a view that is
     * not VISIBLE skips its whole subtree, so text under a hidden parent is never found.
     */
    private static View find(View view, String text) {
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

    public static View dialog() {
        // Only the dialog shown most recently is returned; when none has been shown,
        // getLatestDialog gives null and this throws a NullPointerException.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The activity `from` started, checked and brought up. */
    public static <A extends Activity> A next(Activity from, Class<A> expected) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // once; when nothing was started the expected name is compared with null and the assertion
        // fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        // The activity is built from the captured intent, so any extras the app put on it reach
        // the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The home `from` opened, once its background calls are done. */
    public static List<String> homeTexts(Activity from) throws InterruptedException {
        MainActivity home = next(from, MainActivity.class);
        TestSupport.settle();
        return TestSupport.texts(home.getWindow().getDecorView());
    }

    /**
     * Settles after tapping Login so the caller can inspect the dialog or started activity that
     * depends on the sign-in result.
     */
    static void signIn(Activity login, String username, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.editText_LoginUserName)).setText(username);
        ((EditText) login.findViewById(R.id.editText_LoginPassword)).setText(password);
        login.findViewById(R.id.button_Login).performClick();
        TestSupport.settle();
    }

    /** Login screen button (Create or Forgot) → key tag → the one proof asked for (hint checked) → the credentials step. */
    static Activity identifyAndVerify(Activity login, int button, String keyTag, String hint, String answer) throws InterruptedException {
        login.findViewById(button).performClick();
        Activity identify = next(login, LoginIdentificationActivity.class);
        ((EditText) identify.findViewById(R.id.editText_LoginMemberKeyTag)).setText(keyTag);
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        Activity verify = next(identify, LoginVerificationActivity.class);
        EditText proof = verify.findViewById(R.id.editText_LoginVerificaiton);
        // The hint names the proof the app asks for after the key tag; asserting it makes a key
        // tag that leads to a different proof fail here rather than at the next step.
        assertEquals(hint, proof.getHint().toString());
        proof.setText(answer);
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
        return next(verify, LoginAccountCreationActivity.class);
    }

    /**
     * The same password goes into both the password and the confirmation field, so this helper
     * never produces a mismatch.
     */
    static void setCredentials(Activity step, String username, String password) throws InterruptedException {
        ((EditText) step.findViewById(R.id.editText_LoginUserName)).setText(username);
        ((EditText) step.findViewById(R.id.editText_LoginPassword)).setText(password);
        ((EditText) step.findViewById(R.id.editText_LoginPasswordConfirm)).setText(password);
        step.findViewById(R.id.button_LoginNextStep).performClick();
        TestSupport.settle();
    }
}
