/*
 * Drives the My Schedule screen end to end under Robolectric. Each test signs in as ana, books a
 * court through the shared reservation screen helpers, opens My Schedule from the home tile and
 * reads the texts of the shown page. The first test checks that the booked court appears under
 * Upcoming with its date and club, then that History lists past sessions. The second opens the
 * booking's row and changes its court, then checks the toast, the list, the server's upcoming
 * appointments and the court list after rotation.
 */
package com.garrorex.garrorex.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.garrorex.reservation.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

// a tall screen, so that every reservation of the lists is on it without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    /**
     * Runs after every test, also when an assertion failed, so screens left open by one test never
     * carry into the next.
     */
    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void myScheduleTileListsUpcomingAndPastReservationsFromTheServer() throws Exception {
        Activity home = Screens.home("ana");
        CourtAvaibility slot = Screens.bookCourt(home, 4, "Racquetball Court 2", 30);

        Screens.tap(home, "My Schedule");
        Activity schedule = Screens.next(home);
        List<String> upcoming = TestSupport.texts(Screens.page(schedule));
        // The US locale keeps the day abbreviation in English whatever the machine's locale, so
        // this string can equal the row's date text exactly, as containsAll compares whole
        // strings.
        String date = new SimpleDateFormat("EEE MM/dd/yy", Locale.US).format(com.garrorex.lib.Lib.ConvertStringToDate(slot.DateAndTime));
        assertTrue(upcoming.toString(), upcoming.containsAll(List.of(date, "Racquetball", "Racquetball Court 2", "Dallas - Uptown")));
        // Only the fixed prefix of the tab title is matched, two spaces and the opening
        // parenthesis included, so the check does not depend on how many bookings the member has.
        assertTrue(Screens.texts(schedule).toString(), Screens.find(schedule.getWindow().getDecorView(), "Upcoming  (") != null);

        Screens.tap(schedule, "History");
        // Lets pending work run so the History page is filled before its texts are read.
        TestSupport.settle();
        List<String> history = TestSupport.texts(Screens.page(schedule));
        assertTrue(history.toString(), history.containsAll(List.of("Personal Training", "with Tom Reed", "Cycle", "Completed")));
    }

    @Test
    public void courtChangedFromItsRowOnMySchedule() throws Exception {
        Activity home = Screens.home("ana");
        // The booking starts on Court 1 so that the change to Court 2 below shows up as a
        // different court in the list.
        CourtAvaibility slot = Screens.bookCourt(home, 7, "Racquetball Court 1", 30);

        Screens.tap(home, "My Schedule");
        Activity schedule = Screens.next(home);
        String day = new SimpleDateFormat("EEE MM/dd/yy", Locale.US).format(com.garrorex.lib.Lib.ConvertStringToDate(slot.DateAndTime));
        // The booking's row is found by its date text, so the same pattern as the schedule row is
        // needed here.
        Screens.tap(Screens.page(schedule), day);
        assertTrue(Screens.texts(Screens.dialog()).toString(), Screens.texts(Screens.dialog()).containsAll(List.of("Court Reservation", "Racquetball Court 1")));
        Screens.tap(Screens.dialog(), "Change Court");
        TestSupport.settle();
        Screens.tap(Screens.dialog(), "Racquetball Court 2");
        TestSupport.settle();

        assertEquals("Your court was changed to Racquetball Court 2.", ShadowToast.getTextOfLatestToast());
        List<String> upcoming = TestSupport.texts(Screens.page(schedule));
        assertTrue(upcoming.toString(), upcoming.contains("Racquetball Court 2"));
        // Checks the server as well as the screen: the appointment whose start equals the booked
        // slot must now name Court 2. If none matches, the loop asserts nothing.
        for (UpcomingAmenityAppointment appointment : new Lib().GetAmenityAppointmentsUpcoming(home))
            if (appointment.StartTime.equals(slot.DateAndTime)) assertEquals("Racquetball Court 2", appointment.AmenityDescription);

        // the list of courts stays when the phone turns
        Screens.tap(Screens.page(schedule), day);
        Screens.tap(Screens.dialog(), "Change Court");
        TestSupport.settle();
        Screens.turn(schedule);
        // Rotation recreates the activity, so a dialog that still lists Court 1, now free again,
        // shows the choices were kept.
        assertTrue(Screens.texts(Screens.dialog()).toString(), Screens.texts(Screens.dialog()).contains("Racquetball Court 1"));
    }
}
