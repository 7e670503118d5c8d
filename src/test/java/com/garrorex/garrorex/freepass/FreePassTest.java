/*
 * Exercises the guest free-pass flow. The first test fills the form for a club, passes the
 * agreement screen, checks the success dialog, the barcode screen and the home tile, then
 * resubmits the same agreement intent and gets the backend's refusal. The second opens the form
 * from a club's menu and checks that empty required fields are listed and that no screen starts.
 * fill writes the four form fields. submit checks that the send button starts disabled, ticks the
 * box, sends, settles and returns the dialog shown. Both tests register the device first.
 */
package com.garrorex.garrorex.freepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.TestSupport;
import com.Ui;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreePassTest {

    /**
     * A guest fills the form, agrees to the terms and gets the pass the backend issued, which the
     * free-pass tile shows from then on; the backend refuses the same guest a second pass.
     */
    @Test
    public void freePassThroughTheAgreementIsRecorded() throws Exception {
        TestSupport.registerDevice();
        Context context = RuntimeEnvironment.getApplication();
        // The form gets the club object loaded from the local club database for id "2" under the
        // selectedClub extra.
        Intent open = new Intent(context, FreePassActivity.class).putExtra("selectedClub", ClubDBOpenHelper.getInstance(context).getClubByClubID("2"));
        Activity form = Robolectric.buildActivity(FreePassActivity.class, open).setup().get();
        // Each of the three reads of System.nanoTime gives a letter, so the last name and e-mail
        // differ between runs and the one-pass-per-address rule is not hit early. If all three
        // reads were 705, 705 % 26 = 3 gives 'd', 705 / 26 = 27 and 27 % 26 = 1 give 'b', and 705
        // / 676 = 1 gives 'b'.
        String last = "Pass" + (char) ('a' + System.nanoTime() % 26) + (char) ('a' + System.nanoTime() / 26 % 26) + (char) ('a' + System.nanoTime() / 676 % 26);
        String email = "fay." + last + "@example.org";
        fill(form, "Fay", last, "2145550123", email);
        form.findViewById(R.id.btnActivityFreepass_Process).performClick();
        FragmentActivity agree = Screens.next(form, FreePassAgreementActivity.class);
        List<String> texts = TestSupport.texts(agree.getWindow().getDecorView());
        // the terms are the club database's, or the backend's when the club database is being replaced as the form opens
        assertTrue(texts.toString(), texts.contains("Fay " + last) && (texts.contains("By using the club you accept the risks of physical exercise.")
                || texts.stream().anyMatch(t -> t.startsWith("Try any of our clubs free for 3 days."))));
        // submit also checks that sending stays disabled until the agreement box is ticked.
        AlertDialog done = submit(agree);
        assertEquals("Your free pass is ready and was sent to " + email + ".", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the start triggered by OK be recorded before the barcode screen is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity barcode = Screens.next(agree, FreePassBarcodeActivity.class);
        String number = barcode.getIntent().getStringExtra(Const.EXTRA_BARCODE);
        // The barcode number travels as an intent extra and must be all digits. The screen must
        // show it with the guest's name and a validity line.
        assertTrue(number, number.matches("\\d+"));
        texts = TestSupport.texts(barcode.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Fay " + last) && texts.contains(number) && texts.stream().anyMatch(t -> t.startsWith("Valid until ")));

        // A fresh home screen opens the barcode screen from the Free Guest Pass tile once a pass
        // has been issued.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home.findViewById(R.id.homepageBody), "Free Guest Pass");
        assertEquals(FreePassBarcodeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Rebuilding the agreement screen from the same intent replays the same guest details, so
        // this submit meets the backend's refusal for the repeated address.
        FragmentActivity again = Robolectric.buildActivity(FreePassAgreementActivity.class, agree.getIntent()).setup().get();
        assertEquals("A free pass was already issued to this e-mail address in the last 12 months.", shadowOf(submit(again)).getMessage().toString());
    }

    /** From a club's menu, the free-pass form lists each empty required field and goes no further. */
    @Test
    public void freePassFormRefusesEmptyRequiredFields() throws Exception {
        TestSupport.registerDevice();
        // Here the club detail screen gets only the plain id "1", not a club object.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class).putExtra("selectedClub", "1");
        Activity club = Robolectric.buildActivity(ClubDetailActivity.class, detail).setup().get();
        Ui.pickMenu(club, R.id.menu_guestpass);
        FragmentActivity form = Screens.next(club, FreePassActivity.class);
        assertTrue(TestSupport.texts(form.getWindow().getDecorView()).contains("Dallas - Uptown"));

        // A single space in the last name and an empty e-mail must both count as missing. The
        // first name and phone are valid.
        fill(form, "Fay", " ", "2145550123", "");
        form.findViewById(R.id.btnActivityFreepass_Process).performClick();
        AlertDialog refused = Ui.shownDialog(form);
        // The message lists each missing field's label followed by a newline, last name before
        // e-mail.
        assertEquals(form.getString(R.string.freePass_lastName) + "\n" + form.getString(R.string.freePass_email) + "\n", shadowOf(refused).getMessage().toString());
        // No started activity means the agreement screen was never opened.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private static void fill(Activity form, String first, String last, String phone, String email) {
        ((EditText) form.findViewById(R.id.txtActivityFreepass_FirstName)).setText(first);
        ((EditText) form.findViewById(R.id.txtActivityFreepass_LastName)).setText(last);
        ((EditText) form.findViewById(R.id.txtActivityFreepass_Phone)).setText(phone);
        ((EditText) form.findViewById(R.id.txtActivityFreepass_Email)).setText(email);
    }

    /** Agrees to the terms, sends the request and returns the answer's dialog. */
    private static AlertDialog submit(FragmentActivity agree) throws Exception {
        Button send = agree.findViewById(R.id.btnAgreementSubmit);
        // Fails if the button is already enabled, so this must run on a fresh agreement screen.
        assertFalse(send.isEnabled());
        ((CheckBox) agree.findViewById(R.id.ckAgreement)).setChecked(true);
        send.performClick();
        // Settling before the lookup lets the backend's answer produce its dialog.
        TestSupport.settle();
        return Ui.shownDialog(agree);
    }
}
