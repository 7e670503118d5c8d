/*
 * Walks a member through the pickleball reservation page. The member picks the day two days ahead,
 * reserves a court and confirms, then opens a full event on another court, joins its waitlist and
 * leaves it again. Each step is checked on screen through dialog texts, toasts and the labels of
 * the day's rows. The waitlist steps are also checked against the server's upcoming appointments
 * through the waitlisted helper.
 */
package com.garrorex.garrorex.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.garrorex.reservation.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// a tall screen, so that the whole day of a court is on it without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class PickleballTest {

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void memberBooksACourtThenJoinsAndLeavesTheWaitlistOfAFullEvent() throws Exception {
        Activity home = Screens.home("ana");
        Screens.tap(home, "Reserve");
        Activity reserve = Screens.next(home);
        Screens.tap(reserve, "Pickleball");
        // Two days on from the device's today, formatted as MM/dd/yyyy, the tag the calendar
        // strip's day cells carry. The cell is clicked through its tag, not its text.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
        Screens.page(reserve).findViewWithTag(date).performClick();
        TestSupport.settle();

        View page = Screens.page(reserve);
        Screens.tap(page, "Reserve Court");
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("Dallas - Uptown"));
        Screens.tap(confirm, "Confirm");
        TestSupport.settle();
        assertEquals("Reservation Made.", ShadowToast.getTextOfLatestToast());
        // Once booked, the slot's label becomes "Your reservation" with its length, so the whole
        // screen must contain that text.
        assertTrue(Screens.texts(reserve).toString(), Screens.texts(reserve).contains("Your reservation (60 min)"));

        Screens.tap(Screens.page(reserve), "Pickleball Court 2");
        Screens.tap(Screens.page(reserve), "Full - join waitlist");
        Dialog event = Screens.dialog();
        assertTrue(Screens.texts(event).toString(), Screens.texts(event).containsAll(List.of("Ladder Match", "This event is full.")));
        Screens.tap(event, "Join Waitlist");
        TestSupport.settle();
        assertEquals("You have been added to waitlist.", ShadowToast.getTextOfLatestToast());
        assertTrue(waitlisted(home));

        Screens.tap(Screens.page(reserve), "On the waitlist");
        Screens.tap(Screens.dialog(), "Leave Waitlist");
        Screens.confirm(Screens.dialog());
        TestSupport.settle();
        // showedToast checks every toast shown during the test, not only the latest one.
        assertTrue(ShadowToast.showedToast("You have been removed from waitlist."));
        // Leaving the waitlist brings back the event's full label, with its length appended like
        // the reserved slot's.
        assertTrue(Screens.texts(reserve).toString(), Screens.texts(reserve).contains("Full - join waitlist (60 min)"));
        assertTrue(!waitlisted(home));
    }

    /**
     * Returns true at the first upcoming appointment with a positive WaitlistID, and false for an
     * empty list. It reads the server, not the screen, so it confirms that joining and leaving
     * took effect there.
     */
    private static boolean waitlisted(Activity activity) {
        for (UpcomingAmenityAppointment appointment : new Lib().GetAmenityAppointmentsUpcoming(activity))
            if (appointment.WaitlistID > 0) return true;
        return false;
    }
}
