/*
 * Covers the VIP guest screens after logging in a seeded member. The first test opens the guest
 * list from the home menu and checks its texts and a listed guest. It checks that Text starts an
 * SMS intent carrying the member's encrypted id from the stored CustomerBasic, and that a guest's
 * Email context item starts an intent wrapping an e-mail to that guest. The second adds a guest
 * through the form and confirms the success dialog. It checks that the form finishes and returns
 * to the list with CLEAR_TOP, where the new guest appears, and that the toolbar's up arrow also
 * returns to the list.
 */
package com.garrorex.garrorex.guests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.TestSupport;
import com.Ui;
import com.garrorex.api.CustomerBasic;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.Screens;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    /** The Home menu's VIP item lists the member's guests from the backend; Text shares the member's VIP link. */
    @Test
    public void homeMenuListsTheVipGuests() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.pickMenu(home, R.id.menu_vip);
        Activity guests = Screens.next(home, GuestsActivity.class);
        // The list is filled from the backend, so settling must come before its texts are read.
        TestSupport.settle();
        List<String> texts = TestSupport.texts(guests.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Invite a guest") && texts.contains("Your membership lets you bring a guest."));
        assertTrue(Ui.firstTexts((ListView) guests.findViewById(R.id.listViewGuests)).contains("Eli Moore"));

        Screens.click(guests.getWindow().getDecorView(), "Text");
        Intent sms = shadowOf(guests).getNextStartedActivity();
        // The expected link is built from the stored member's EncryptedID, so the test does not
        // hard-code that value.
        CustomerBasic member = (CustomerBasic) new Util().LoadObject(RuntimeEnvironment.getApplication(), "CustomerBasic");
        assertEquals("Join me at the club: https://www.example.com/guest?CustId=" + member.EncryptedID, sms.getStringExtra("sms_body"));

        // the guest's Email item writes to the guest in words
        ListView list = guests.findViewById(R.id.listViewGuests);
        // Laying out gives the list child views, which getChildAt below needs.
        Ui.layOut(guests);
        // The text's position in firstTexts is used as the child index, which holds while the
        // list's rows are all laid out from the top.
        list.showContextMenuForChild(list.getChildAt(Ui.firstTexts(list).indexOf("Eli Moore")));
        // The context menu appears as an AlertDialog whose list items are MenuItem objects.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches by item id, so the click does not depend on the menu's order.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_GuestEmail) menu.performItemClick(null, i, 0);
        }
        // The e-mail intent is read from EXTRA_INTENT of the started intent, the wrapper a chooser
        // uses.
        Intent email = shadowOf(guests).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("eli.moore@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Join me at Esporta Fitness", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Trimming lets surrounding whitespace in the body pass.
        assertEquals("Hi,\n\nI have added you as my guest at Esporta Fitness. Come and work out with me!", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    }

    /** A guest added from the list's Add item is sent to the backend and listed when the member comes back. */
    @Test
    public void addedVipGuestIsListed() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Activity guests = Robolectric.buildActivity(GuestsActivity.class).setup().get();
        TestSupport.settle();
        Ui.pickMenu(guests, R.id.menu_AddGuest);
        FragmentActivity form = Screens.next(guests, GuestsAddActivity.class);
        assertTrue(TestSupport.texts(form.getWindow().getDecorView()).contains("Dallas - Uptown"));

        // Two letters from System.nanoTime give each run a new guest name. A read of 705 gives 'd'
        // from 705 % 26 = 3 and then 'b' from 27 % 26 = 1.
        String last = "Guest" + (char) ('a' + System.nanoTime() % 26) + (char) ('a' + System.nanoTime() / 26 % 26);
        ((EditText) form.findViewById(R.id.txtActivityGuests_FirstName)).setText("Gwen");
        ((EditText) form.findViewById(R.id.txtActivityGuests_LastName)).setText(last);
        ((EditText) form.findViewById(R.id.txtActivityGuests_Phone)).setText("2145550177");
        ((EditText) form.findViewById(R.id.txtActivityGuests_Email)).setText("gwen." + last + "@example.org");
        form.findViewById(R.id.btnActivityGuests_Process).performClick();
        TestSupport.settle();

        // The dialog is read only after settling, once the backend has answered the add.
        AlertDialog done = Ui.shownDialog(form);
        assertEquals("Your VIP Guest, Gwen " + last + ", will receive an email with their pass.", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the list below comes back and the form closes
        assertTrue(form.isFinishing());
        // peekNextStartedActivity leaves the intent queued, so Screens.next below can still take
        // it.
        assertTrue((shadowOf(form).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity again = Screens.next(form, GuestsActivity.class);
        TestSupport.settle();
        // The reopened list must include the guest just added.
        assertTrue(Ui.firstTexts((ListView) again.findViewById(R.id.listViewGuests)).contains("Gwen " + last));

        // the toolbar's arrow on the form returns to the list the same way
        Ui.pickMenu(again, R.id.menu_AddGuest);
        FragmentActivity other = Screens.next(again, GuestsAddActivity.class);
        Toolbar toolbar = other.findViewById(R.id.toolbar);
        // The up arrow is an ImageButton child of the toolbar, and each such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(other.isFinishing());
        // Going up from the form must start the guest list again.
        assertEquals(GuestsActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
