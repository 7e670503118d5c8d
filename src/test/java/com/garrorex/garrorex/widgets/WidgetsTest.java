/*
 * Robolectric tests for the home-screen widgets: the check-in widget for signed-in and signed-out
 * users, the reservations list widget, and the main widget's refresh and taps. Widgets are placed
 * with HomeScreen.place, which also takes the providers off Robolectric's broadcast routing, and
 * tap() turns a click on a widget view into the activity it starts. For the refresh, the app's
 * update service is run by hand and HomeScreen.redraw hands that service's update to the named
 * provider, after forget() has cleared the broadcasts sent earlier.
 */
package com.garrorex.garrorex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TestSupport;
import com.garrorex.api.Lib;
import com.garrorex.app.Const;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.LoginActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.reservation.CourtAvaibility;
import com.garrorex.services.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** The launcher's tap on a widget view: the screen it starts. */
    static Intent tap(View view) {
        // A widget has no activity of its own, so the started activity is read from the
        // application.
        view.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void checkInWidgetOpensTheMembersCheckInCode() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        // Placing the widget runs the provider's update, so the signed-in view is drawn at once.
        int id = HomeScreen.place(LAFWidgetCheckIn.class, R.layout.laf_checkin_widget);
        View widget = HomeScreen.widgets().getViewFor(id);
        assertTrue(TestSupport.texts(widget).contains("Check in"));

        Intent open = tap(widget.findViewById(R.id.laf_checkin_widget_LoggedIn));
        assertEquals(LAFCheckinWidgetPopupActivity.class.getName(), open.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(LAFCheckinWidgetPopupActivity.class, open).setup().get();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(popup.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Ana Lopez") && texts.contains("Club Access"));
    }

    @Test
    public void checkInWidgetSendsASignedOutUserToSignIn() throws Exception {
        // A registered device with nobody signed in.
        TestSupport.registerDevice();
        int id = HomeScreen.place(LAFWidgetCheckIn.class, R.layout.laf_checkin_widget);
        Intent open = tap(HomeScreen.widgets().getViewFor(id).findViewById(R.id.laf_checkin_widget_LoggedIn));
        Activity popup = Robolectric.buildActivity(LAFCheckinWidgetPopupActivity.class, open).setup().get();
        // For a signed-out user the popup starts the sign-in screen and closes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void reservationsWidgetListsTheUpcomingCourtBooking() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        Context context = RuntimeEnvironment.getApplication();
        // ana books a court for tomorrow (the court-booking calls), then the app downloads her bookings
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Lib lib = new Lib();
        CourtAvaibility booked = null;
        // Tries tomorrow's court slots in order and keeps the first one the backend books; booked
        // stays null if none succeeds.
        for (CourtAvaibility slot : lib.GetAmenityAvailability(context, tomorrow.getTime(), Const.AmenityTypeIDForCourt, 1)) {
            if (lib.CreateAmenityAppointment(context, slot.AmenitiesID, slot.DateAndTime, 30, 1, "Dallas").Success) {
                booked = slot;
                break;
            }
        }
        // The bookings are downloaded and settled before the widget is placed, so its list can be
        // drawn from them.
        ServiceUtil.GetReservationsService(true);
        TestSupport.settle();

        int id = HomeScreen.place(LAFWidgetReservationsProvider.class, R.layout.laf_widget);
        TestSupport.settle();
        ListView list = HomeScreen.widgets().getViewFor(id).findViewById(R.id.laf_widget_Reminders);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.join(" ", TestSupport.texts(list.getAdapter().getView(i, null, list))));
        Date start = com.garrorex.lib.Lib.ConvertStringToDate(booked.DateAndTime);
        // The expected start of the row: the slot's start as month-day-year and a 12-hour time,
        // followed by " RB at ". For a slot at 6:30 PM, the time part reads "6:30 PM".
        String row = new SimpleDateFormat("MM-dd-yyyy h:mm a").format(start) + " RB at ";
        // Each row's texts are joined with spaces, and startsWith leaves everything after "at "
        // unchecked.
        assertTrue(row + " in " + rows, rows.stream().anyMatch(r -> r.startsWith(row)));
    }

    @Test
    public void appWidgetIsRefreshedByTheAppAndOpensMessagesAndCheckIn() throws Exception {
        TestSupport.login("ana", "Passw0rd!");
        int id = HomeScreen.place(LAFWidget.class, R.layout.laf_widget);
        // Before any refresh, the widget shows zero unread messages.
        assertTrue(TestSupport.texts(HomeScreen.widgets().getViewFor(id)).contains("Unread messages: 0"));

        // a screen of the app downloads the messages and starts the widget refresh
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Clears the broadcasts sent while the main screen started, so that redraw uses only the
        // update the service sends.
        HomeScreen.forget();
        Intent refresh = null;
        // Takes every started service off the queue and keeps the last intent for the update
        // service; other services are skipped.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (started.getComponent().getClassName().equals(LAFWidgetUpdateService.class.getName())) refresh = started;
        // Creates the service and runs its start command with flags 0 and start id 1.
        Robolectric.buildService(LAFWidgetUpdateService.class, refresh).create().startCommand(0, 1);
        View widget = HomeScreen.redraw(LAFWidget.class, id);
        List<String> texts = TestSupport.texts(widget);
        // Finds the first unread line. substring(17) drops the 17-character prefix "Unread
        // messages: ", leaving the number, which must be at least 2 after the download.
        String unread = texts.stream().filter(t -> t.startsWith("Unread messages: ")).findFirst().get();
        assertTrue(texts.toString(), Integer.parseInt(unread.substring(17)) >= 2 && texts.contains("Check in"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.laf_widget_Reminders).getVisibility());

        assertEquals(NotificationsActivity.class.getName(), tap(widget.findViewById(R.id.laf_widget_Messages)).getComponent().getClassName());
        Intent checkIn = tap(widget.findViewById(R.id.laf_widget_CheckIn));
        assertEquals(LAFCheckinWidgetPopupActivity.class.getName(), checkIn.getComponent().getClassName());
        // The check-in tap marks its intent with fromWidget set to true.
        assertTrue(checkIn.getBooleanExtra("fromWidget", false));
    }
}
