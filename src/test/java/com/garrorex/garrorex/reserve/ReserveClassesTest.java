package com.garrorex.garrorex.reserve;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.garrorex.garrorex.reserve.Screens.click;
import static com.garrorex.garrorex.reserve.Screens.day;
import static com.garrorex.garrorex.reserve.Screens.dialog;
import static com.garrorex.garrorex.reserve.Screens.home;
import static com.garrorex.garrorex.reserve.Screens.next;
import static com.garrorex.garrorex.reserve.Screens.nextDate;
import static com.garrorex.garrorex.reserve.Screens.rows;
import static com.garrorex.garrorex.reserve.Screens.tap;
import static com.garrorex.garrorex.reserve.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.TestSupport;
import com.g2.lib.G2LocationChooserFragment;
import com.garrorex.api.ClassAvailableToReserve;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.Lib;
import com.garrorex.api.ReservationClassRequest;
import com.garrorex.esporta.R;
import com.garrorex.services.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Class schedule 101 is Cycle (06:00 daily, 12 bikes), 106 Cycle Express (12:00 daily, one place), both at the home club. */
@RunWith(RobolectricTestRunner.class)
public class ReserveClassesTest {

    /** Reserve tile → the home club's class schedule. */
    static Activity schedule(String user) throws Exception {
        Activity home = home(user);
        tap(home, "Reserve");
        return next(home);
    }

    /** A date on the schedule → a class on it → the class detail. */
    static Activity classDetail(Activity schedule, LocalDate date, String className) throws Exception {
        click(schedule.findViewById(R.id.reserveCalendarWidget).findViewWithTag(day(date)));
        TestSupport.settle();
        tapRow(schedule.findViewById(R.id.lvClassList), className);
        return next(schedule);
    }

    /** The reservation line of the class detail, "" while it is hidden. */
    static String reserveText(Activity detail) {
        View block = detail.findViewById(R.id.reservationBlock);
        return block.getVisibility() == View.VISIBLE ? TestSupport.texts(block).toString() : "";
    }

    /** Taps the reservation line and confirms the dialog it opens; returns the dialog's texts. */
    static List<String> confirmReservationLine(Activity detail) throws Exception {
        return confirm(detail.findViewById(R.id.reservationBlock));
    }

    /** Taps a reserve button and confirms the dialog it opens; returns the dialog's texts. */
    static List<String> confirm(View button) throws Exception {
        click(button);
        AlertDialog dialog = dialog();
        List<String> texts = TestSupport.texts(dialog.getWindow().getDecorView());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        return texts;
    }

    /** The class detail of the Club Studio build (brand 5), with its own reserve button. */
    static Activity clubStudioDetail(Activity schedule, LocalDate date, String className) throws Exception {
        App.BrandId = 5;   // what App.onCreate reads from brand_id in that build
        return classDetail(schedule, date, className);
    }

    /**
     * A day of a class after its next one: that button, like My Schedule, compares the club's clock
     * time with the phone's clock, so the phone (here in UTC) takes a class later today in the club as started.
     */
    static LocalDate clubStudioDay(String time) {
        return nextDate(time).plusDays(1);
    }

    static int availableSpots(int scheduleId) {
        return ((ClassAvailableToReserve) new Lib().ReserveClassCheckAvailable(RuntimeEnvironment.getApplication(), scheduleId).Data).AvailSpots;
    }

    /** The signed-in member's booking (not waitlist entry) for a class schedule, from the server. */
    static ClassReservation reservation(int scheduleId) {
        for (ClassReservation r : new Lib().GetClassReservations(RuntimeEnvironment.getApplication()))
            if (r.ClassSchedulesID == scheduleId && !r.IsWaitList) return r;
        return null;
    }

    /** Books the next class of a schedule for a member straight through the API (as their other phone would). */
    static ClassReservation book(String user, int scheduleId) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        return (ClassReservation) new Lib().CreateClassReservation(RuntimeEnvironment.getApplication(), scheduleId, false).Data;
    }

    /** Books a member into the one place of the Cycle Express of that day straight through the API. */
    static ClassReservation bookCycleExpress(String user, LocalDate day) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        ReservationClassRequest request = new ReservationClassRequest();
        request.ClassSchedulesID = 106;
        request.ClassTime = day + " 12:00:00";
        return (ClassReservation) new Lib().ReserveClass(RuntimeEnvironment.getApplication(), request).Data;
    }

    /** Puts a member on the waitlist of the (full) Cycle Express of that day straight through the API. */
    static void waitlist(String user, LocalDate day) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        String start = day.atTime(12, 0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertTrue(new Lib().CreateClassWaitlist(RuntimeEnvironment.getApplication(), 106, start).Success);
    }

    static void cancel(String user, ClassReservation booked) throws Exception {
        TestSupport.login(user, "Passw0rd!");
        new Lib().CancelClassReservation(RuntimeEnvironment.getApplication(), booked.ClassReservationID);
    }

    @Test
    public void memberBrowsesTheHomeClubScheduleByDateAndCategory() throws Exception {
        Activity reserve = schedule("ana");
        List<String> texts = TestSupport.texts(reserve.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Classes", "Personal Training", "Courts", "Pickleball", "Dallas - Uptown")));

        LocalDate monday = LocalDate.now(Screens.CLUB_ZONE).plusDays(1);
        while (monday.getDayOfWeek() != DayOfWeek.MONDAY) monday = monday.plusDays(1);
        click(reserve.findViewById(R.id.reserveCalendarWidget).findViewWithTag(day(monday)));
        TestSupport.settle();
        RecyclerView list = reserve.findViewById(R.id.lvClassList);
        String names = rows(list).toString();
        assertTrue(names, names.contains("Cycle") && names.contains("Zumba") && names.contains("Yoga"));
        assertFalse("Boot Camp runs Tue and Thu: " + names, names.contains("Boot Camp"));

        click(reserve.findViewById(R.id.imgFilter));
        AlertDialog filter = dialog();
        ArrayList<View> mindAndBody = new ArrayList<>();
        filter.getWindow().getDecorView().findViewsWithText(mindAndBody, "Mind & Body", View.FIND_VIEWS_WITH_TEXT);
        click(mindAndBody.get(0));
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        names = rows(list).toString();
        assertTrue(names, names.contains("Yoga") && !names.contains("Cycle") && !names.contains("Zumba"));
    }

    @Test
    public void memberPicksAnotherClubForTheSchedule() throws Exception {
        Activity home = home("ana");
        tap(home, "Classes");
        Activity schedule = next(home);
        click(schedule.findViewById(R.id.btnSearch));
        ((EditText) schedule.findViewById(R.id.txtSearch)).setText("Lakewood");
        ListView clubs = schedule.findViewById(R.id.lvClub);
        int row = -1;
        for (int i = 0; i < clubs.getAdapter().getCount(); i++)
            if (TestSupport.texts(clubs.getAdapter().getView(i, null, clubs)).contains("Dallas - Lakewood")) row = i;
        assertTrue("Lakewood not found", row >= 0);
        clubs.performItemClick(clubs.getAdapter().getView(row, null, clubs), row, row);
        TestSupport.settle();

        assertEquals("Dallas - Lakewood", ((Button) schedule.findViewById(R.id.btnClub)).getText().toString());
        String names = rows(schedule.findViewById(R.id.lvClassList)).toString();
        assertTrue(names, names.contains("Pilates") && !names.contains("Cycle Express"));
    }

    @Test
    public void memberReservesACycleClassAndItsSpotsFall() throws Exception {
        LocalDate date = nextDate("06:00");
        Activity detail = classDetail(schedule("ana"), date, "Cycle");
        int before = availableSpots(101);
        assertEquals("[Reserve a Spot - " + before + " Spots Available]", reserveText(detail));

        assertTrue(confirmReservationLine(detail).contains("Reserve a Spot"));
        ClassReservation booked = reservation(101);
        try {
            assertEquals("[Cancel Reservation]", reserveText(detail));
            assertEquals(date.atTime(6, 0), LocalDateTime.ofInstant(booked.ReserveClubDate.toInstant(), ZoneId.systemDefault()));
            assertEquals(before - 1, availableSpots(101));
        } finally {
            cancel("ana", booked);
        }
    }

    @Test
    public void memberCancelsAReservation() throws Exception {
        ClassReservation booked = book("ana", 101);
        int spots = availableSpots(101);
        try {
            Activity detail = classDetail(schedule("ana"), nextDate("06:00"), "Cycle");
            assertEquals("[Cancel Reservation]", reserveText(detail));
            assertTrue(confirmReservationLine(detail).contains("Do you want to cancel your reservation for this class?"));

            assertNull(reservation(101));
            assertEquals(spots + 1, availableSpots(101));
            assertEquals("[Reserve a Spot - " + (spots + 1) + " Spots Available]", reserveText(detail));
        } finally {
            cancel("ana", booked);
        }
    }

    @Test
    public void reservationIsOfferedOnlyForCycleClassesWithinADayThatHaveRoom() throws Exception {
        ClassReservation dans = book("dan", 106);
        try {
            Activity schedule = schedule("ana");
            Activity full = classDetail(schedule, nextDate("12:00"), "Cycle Express");
            assertEquals("[Reserve a Spot - Class is full]", reserveText(full));
            click(full.findViewById(R.id.reservationBlock));
            assertNull(ShadowDialog.getLatestDialog());

            Activity later = classDetail(schedule, nextDate("06:00").plusDays(1), "Cycle");
            assertEquals("[Reserve a Spot 24 Hours in Advance]", reserveText(later));

            Activity yoga = classDetail(schedule, nextDate("09:00"), "Yoga");
            assertEquals("", reserveText(yoga));
        } finally {
            cancel("dan", dans);
        }
    }

    @Test
    public void memberLeavesAClassWaitlistFromMySchedule() throws Exception {
        leaveTheWaitlistFromMySchedule(false);
    }

    /** The member goes to another app while the request is on its way: on return the question is gone. */
    @Test
    public void waitlistIsLeftWhileTheMemberIsAway() throws Exception {
        leaveTheWaitlistFromMySchedule(true);
    }

    static void leaveTheWaitlistFromMySchedule(boolean goAway) throws Exception {
        LocalDate day = clubStudioDay("12:00");
        ClassReservation dans = bookCycleExpress("dan", day);
        try {
            waitlist("ana", day);   // the class is full (this build offers joining only on the Club Studio screens)
            Activity home = home("ana");
            shadowOf(home).clickMenuItem(R.id.menu_pass);
            Activity mySchedule = next(home);
            RecyclerView list = mySchedule.findViewById(R.id.lvMyScheduleList);
            assertTrue(rows(list).toString(), rows(list).toString().contains("Cycle Express, Jo Lane, Dallas - Uptown, Waitlisted"));
            tapRow(list, "Cycle Express");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog leave = dialog();
            assertTrue(TestSupport.texts(leave.getWindow().getDecorView()).contains("Remove Class From Waitlist"));
            leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (goAway) awayWhileTheReplyComes(mySchedule);
            TestSupport.settle();
            assertFalse("the question is back", ShadowDialog.getLatestDialog().isShowing());

            for (ClassReservation r : new Lib().GetClassReservations(RuntimeEnvironment.getApplication()))
                assertFalse("still waitlisted", r.ClassSchedulesID == 106);
            assertFalse(rows(list).toString().contains("Cycle Express"));
        } finally {
            cancel("dan", dans);
        }
    }

    @Test
    public void clubStudioMemberReservesASpotFromTheClassDetail() throws Exception {
        Activity detail = clubStudioDetail(schedule("ana"), clubStudioDay("06:00"), "Cycle");
        // a class with no video shows the header picture in its place
        ImageView header = detail.findViewById(R.id.imgClass);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertNotNull(header.getDrawable());
        click(detail.findViewById(R.id.btnReserve));
        TestSupport.settle();
        G2LocationChooserFragment spots = (G2LocationChooserFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag(G2LocationChooserFragment.class.getName());
        spots.selectSpot(spots.getLocationChooser().getItems().get(2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        ClassReservation booked = reservation(101);
        try {
            assertEquals(3, booked.BookedSpotID);
            assertEquals("[Cancel, Booked]", TestSupport.texts(detail.findViewById(R.id.fragBook)).toString());
        } finally {
            cancel("ana", booked);
        }
    }

    /** Dan gives up the one place of that day's Cycle Express, which goes to ana on its waitlist; her class detail. */
    static Activity placeOfferedToAna(LocalDate day) throws Exception {
        ClassReservation dans = bookCycleExpress("dan", day);
        waitlist("ana", day);
        cancel("dan", dans);   // the class's one place goes to ana, first on its waitlist, until she answers
        return clubStudioDetail(schedule("ana"), day, "Cycle Express");
    }

    @Test
    public void clubStudioWaitlistedMemberConfirmsThePlaceABookedMemberGaveUp() throws Exception {
        List<String> offer = confirm(placeOfferedToAna(clubStudioDay("12:00")).findViewById(R.id.btnReserve));
        assertTrue(offer.toString(), offer.contains("Confirm Waitlist Spot"));
        ClassReservation booked = reservation(106);
        assertNotNull(booked);
        cancel("ana", booked);
    }

    /** A place offered at the time of another class of the member's is not taken, and the member is told why. */
    @Test
    public void placeOfferedAtTheTimeOfAnotherClassIsNotTaken() throws Exception {
        // a day with another noon class: 103 on Wednesdays and Fridays, 302 at weekends
        LocalDate day = clubStudioDay("12:00");
        while (!List.of(DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY).contains(day.getDayOfWeek())) day = day.plusDays(1);
        TestSupport.login("ana", "Passw0rd!");
        ReservationClassRequest noonClass = new ReservationClassRequest();
        noonClass.ClassSchedulesID = day.getDayOfWeek().getValue() > 5 ? 302 : 103;
        noonClass.ClassTime = day + " 12:00:00";
        ClassReservation other = (ClassReservation) new Lib().ReserveClass(RuntimeEnvironment.getApplication(), noonClass).Data;
        try {
            Activity detail = placeOfferedToAna(day);
            // the detail takes any schedule download that holds its class, whatever the day: the last one is for its own day
            ServiceUtil.DownloadClassSchedule(1, detail.getIntent().getStringExtra("dateSelected"));
            TestSupport.settle();
            List<String> offer = confirm(detail.findViewById(R.id.btnReserve));
            assertTrue(offer.toString(), offer.contains("Confirm Waitlist Spot"));
            assertEquals("You already have a class at this time.", ShadowToast.getTextOfLatestToast());
            assertTrue("the offer closed as if the place were taken", dialog().isShowing());
            click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));   // No: the place goes to the next member
            for (int i = 0; i < 5 && dialog().isShowing(); i++) TestSupport.settle();
        } finally {
            cancel("ana", other);
        }
    }

    @Test
    public void placeTakenWhileTheMemberIsAwayIsKept() throws Exception {
        Activity detail = placeOfferedToAna(clubStudioDay("12:00"));
        click(detail.findViewById(R.id.btnReserve));
        AlertDialog offer = dialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awayWhileTheReplyComes(detail);
        boolean offerIsBack = ShadowDialog.getLatestDialog().isShowing();
        ClassReservation booked = reservation(106);
        assertNotNull(booked);
        cancel("ana", booked);
        assertFalse("the offer is back", offerIsBack);
    }

    /**
     * The member switches to another app while the reply is on its way, comes back once it is in,
     * and turns the phone: the screen is rebuilt with what it kept.
     */
    static void awayWhileTheReplyComes(Activity screen) throws Exception {
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnStop(screen);
        TestSupport.settle();
        getInstrumentation().callActivityOnRestart(screen);
        getInstrumentation().callActivityOnStart(screen);
        getInstrumentation().callActivityOnResume(screen);
        screen.recreate();
        TestSupport.settle();
    }
}
