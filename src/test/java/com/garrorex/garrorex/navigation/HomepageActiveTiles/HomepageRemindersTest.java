/*
 * Checks that the home-page reminders fragment lists a member's upcoming court booking and opens
 * the reservation when tapped. The test books a court through the reservation screens and fetches
 * the court reservations. It then attaches the fragment to content_frame synchronously with
 * commitNow and matches the booking's date as the list shows it, before tapping the row and
 * reading the started intent.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.Screens;
import com.garrorex.services.ServiceLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HomepageRemindersTest {

    @After
    public void leave() {
        // Screens.closeAll runs after every test in this class, whether it passed or failed.
        Screens.closeAll();
    }

    /** Nothing in the app places the reminders yet; here they sit on the home page, where a home page section would put them. */
    @Test
    public void remindersListTheUpcomingCourtBookingAndOpenIt() throws Exception {
        Activity home = Screens.home("ana");
        CourtAvaibility slot = Screens.bookCourt(home, 5, "Racquetball Court 1", 30);
        new ServiceLib().getCourtReservations(home);

        ((FragmentActivity) home).getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new HomepageRemindersF()).commitNow();
        // The expected text is rebuilt from the booked slot's own DateAndTime in MM-dd-yyyy form,
        // so the check follows whatever day bookCourt picked.
        String when = new SimpleDateFormat("MM-dd-yyyy").format(com.garrorex.lib.Lib.ConvertStringToDate(slot.DateAndTime));
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains(when));
        Screens.tap(home, "RB at Dallas - Uptown");

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CTReservationActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("Court Reservation"));
    }
}
