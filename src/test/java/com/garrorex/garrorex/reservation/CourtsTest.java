/*
 * Walks court booking through the Screens helper: booking from the reserve tile, changing and
 * cancelling a booking made through the API, and a slot taken by a direct API call while the
 * member is still choosing. Screens.next moves on, pausing the screen left behind; the tall-screen
 * qualifier keeps the rows that getChildAt needs laid out.
 */
package com.garrorex.garrorex.reservation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.App;
import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileReserveCourtsWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

// a tall screen, so that every booking of the lists is on it without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class CourtsTest {

    /**
     * Runs after every test, so no screen from one test carries into the next.
     */
    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void memberBooksACourtFromTheReserveCourtsTile() throws Exception {
        Activity home = Screens.home("dan");
        // The tile widget is built directly on the home activity, not found on its page, and its
        // action button is clicked.
        new HomepageTileReserveCourtsWidget(home, HomepageTileWidgetBase.Style.card).findViewById(R.id.btnAction).performClick();
        Activity reserve = Screens.next(home);
        View courts = Screens.page(reserve);
        Screens.tap(courts, "Select a Date");
        Dialog days = Screens.dialog();
        String day = Screens.texts(days).get(2);
        Screens.tap(days, day);

        Activity openCourts = Screens.next(reserve);
        ListView slots = openCourts.findViewById(R.id.listView_scheduleList);
        View first = slots.getChildAt(0);
        String time = ((TextView) first.findViewById(R.id.textView_time)).getText().toString();
        // Tapping the 60-minute option posts the confirm dialog; idle runs it so Screens.dialog
        // finds it.
        first.findViewById(R.id.relativeLayout_reserve60).performClick();
        Screens.idle();
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).containsAll(List.of("Dallas - Lakewood", time, "60 minutes")));
        Screens.tap(confirm, "Confirm");
        TestSupport.settle();

        Activity landing = Screens.next(openCourts);
        List<String> texts = Screens.texts(landing);
        // The landing screen must name court and club and show a range that begins with the chosen
        // time; find matches by prefix, so the end time is left open.
        assertTrue(texts.toString(), texts.contains("Racquetball Court 1 - Dallas - Lakewood") && Screens.find(landing.getWindow().getDecorView(), time + " to ") != null);
    }

    @Test
    public void memberChangesTheCourtOfABookingAndCancelsIt() throws Exception {
        Activity home = Screens.home("ana");
        // Books through the API, for ana, the first time on Racquetball Court 1 three days ahead
        // that has at least 60 free minutes, before any screen lists it.
        CourtAvaibility slot = Screens.bookCourt(home, 3, "Racquetball Court 1", 60);
        // Rebuilds the row label the bookings list shows: the weekday name in US English, " : ",
        // then the app's formatted date of the slot.
        String booking = new SimpleDateFormat("EEEE", Locale.US).format(com.garrorex.lib.Lib.ConvertStringToDate(slot.DateAndTime)) + " : " + com.garrorex.lib.Lib.FormatDateString(slot.DateAndTime);

        new HomepageTileCourtsWidget(home, HomepageTileWidgetBase.Style.card).findViewById(R.id.btnAction).performClick();
        Activity courts = Screens.next(home);
        Screens.tap(courts, booking);
        assertTrue(Screens.texts(courts).toString(), Screens.texts(courts).contains("Court Reservation"));
        Screens.tap(courts, "Change Court");
        TestSupport.settle();
        Screens.tap(Screens.dialog(), "Racquetball Court 2");
        TestSupport.settle();

        Activity changed = Screens.next(courts);
        assertTrue(Screens.texts(changed).toString(), Screens.texts(changed).contains("Racquetball Court 2 - Dallas - Uptown"));
        Screens.tap(changed, booking);
        Screens.tap(changed, "Cancel Reservation");
        Screens.confirm(Screens.dialog());
        TestSupport.settle();

        Activity after = Screens.next(changed);
        assertNull(Screens.texts(after).toString(), Screens.find(after.getWindow().getDecorView(), booking));
        // Beyond the screen, the API's upcoming list must also hold no appointment starting at the
        // booked time.
        for (UpcomingAmenityAppointment appointment : new Lib().GetAmenityAppointmentsUpcoming(home))
            assertTrue(appointment.StartTime, !appointment.StartTime.equals(slot.DateAndTime));
    }

    @Test
    public void courtTakenWhileTheMemberChoosesShowsTheConflict() throws Exception {
        // while messages are unread the app opens the inbox over the screen in view, at most once every
        // 120 s; the check counts as just run, so that it opens no screen in this test's flow
        Field checked = App.class.getDeclaredField("_messgeCheckTime");
        checked.setAccessible(true);
        checked.set(null, System.currentTimeMillis());
        Activity home = Screens.home("dan");
        new HomepageTileCourtsWidget(home, HomepageTileWidgetBase.Style.card).findViewById(R.id.btnAction).performClick();
        Activity courts = Screens.next(home);
        Screens.tap(courts, "Select a Date");
        // Screens.dialog is called twice but returns the same latest dialog; its fifth text is
        // tapped as the day.
        Screens.tap(Screens.dialog(), Screens.texts(Screens.dialog()).get(4));
        Activity openCourts = Screens.next(courts);

        // the first court of the list is booked in the meantime
        RQDateSchedule first = (RQDateSchedule) ((ListView) openCourts.findViewById(R.id.listView_scheduleList)).getAdapter().getItem(0);
        // Booking the same slot for 30 minutes through the API must succeed, so the conflict below
        // comes from the taken slot and not from a failed setup call.
        assertTrue(new Lib().CreateAmenityAppointment(home, first.amenityID, first.DateandTime, 30, first.clubID, "").Success);
        ((ListView) openCourts.findViewById(R.id.listView_scheduleList)).getChildAt(0).findViewById(R.id.relativeLayout_reserve30).performClick();
        Screens.idle();
        Screens.tap(Screens.dialog(), "Confirm");
        TestSupport.settle();

        // The latest dialog is now the one raised by the failed booking, not the confirm dialog.
        List<String> shown = Screens.texts(Screens.dialog());
        assertTrue(shown.toString(), shown.containsAll(List.of("Reservation Conflict", "That court is no longer available at this time.")));
        // With the conflict, no screen is started and the member stays on the list.
        assertNull(shadowOf(openCourts).getNextStartedActivity());
    }
}
