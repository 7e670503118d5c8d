/*
 * Walks personal-training booking through the Screens helper: by date from the reserve hub, with a
 * chosen trainer from the personal-training tile, and cancelling a session booked through the API.
 * Each flow ends on a landing screen whose texts are checked, and the cancel test also checks the
 * API's list of scheduled appointments. The tall-screen qualifier keeps the rows read with
 * getChildAt laid out.
 */
package com.garrorex.garrorex.reservation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.TestSupport;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTilePersonalTrainingWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidgetBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// a tall screen, so that every booking of the lists is on it without scrolling
@Config(qualifiers = "h2000dp")
@RunWith(RobolectricTestRunner.class)
public class PersonalTrainingTest {

    @After
    public void leave() {
        Screens.closeAll();
    }

    @Test
    public void memberBooksPersonalTrainingByDateAndSeesItUpcoming() throws Exception {
        Activity home = Screens.home("ana");
        Screens.tap(home, "Reserve");
        Activity reserve = Screens.next(home);
        Screens.tap(reserve, "Personal Training");
        // the tab's page has the screen below the tabs
        assertTrue(Screens.page(reserve).getHeight() > reserve.getWindow().getDecorView().getHeight() / 2);
        Screens.tap(reserve, "Reserve PT");
        Activity stepOne = Screens.next(reserve);
        Screens.tap(stepOne, "Select a Date");
        Dialog days = Screens.dialog();
        List<String> offered = Screens.texts(days);
        // Takes the fourth offered text, or the fifth when the fourth starts with "Sun", so the
        // chosen day is not a Sunday.
        String day = offered.get(3).startsWith("Sun") ? offered.get(4) : offered.get(3);
        Screens.tap(days, day);

        Activity stepTwo = Screens.next(stepOne);
        assertTrue(Screens.texts(stepTwo).toString(), Screens.texts(stepTwo).contains(day));
        // The first slot row; its time and trainer are read before booking to check the landing
        // screen.
        View slot = ((ListView) stepTwo.findViewById(R.id.listView_scheduleList)).getChildAt(0);
        String time = ((TextView) slot.findViewById(R.id.textView_time)).getText().toString();
        String trainer = ((TextView) slot.findViewById(R.id.textView_trainer)).getText().toString();
        // Taps the 60-minute option, then idles so the confirm dialog is showing.
        slot.findViewById(R.id.img60min).performClick();
        Screens.idle();
        Screens.tap(Screens.dialog(), "Reserve");
        TestSupport.settle();

        Activity landing = Screens.next(stepTwo);
        List<String> texts = Screens.texts(landing);
        // The booking shows on landing under the trainer's name, with a range starting at the
        // booked time.
        assertTrue(texts.toString(), texts.contains(trainer) && Screens.find(landing.getWindow().getDecorView(), time + " to ") != null);
    }

    @Test
    public void memberBooksPersonalTrainingWithATrainerFromThePersonalTrainingTile() throws Exception {
        Activity home = Screens.home("ana");
        new HomepageTilePersonalTrainingWidget(home, HomepageTileWidgetBase.Style.card).findViewById(R.id.btnAction).performClick();
        Activity landing = Screens.next(home);
        // The tile opens the landing screen with the sessions count, from which Reserve PT starts
        // step one.
        assertTrue(Screens.texts(landing).toString(), Screens.texts(landing).contains("Sessions Remaining"));
        Screens.tap(landing, "Reserve PT");
        Activity stepOne = Screens.next(landing);
        // Tapping the trainer's name raises a dialog whose Select Trainer button moves on to step
        // two.
        Screens.tap(stepOne, "Sara Kim");
        Screens.tap(Screens.dialog(), "Select Trainer");

        Activity stepTwo = Screens.next(stepOne);
        ExpandableListView days = stepTwo.findViewById(R.id.expandableListView_scheduleList);
        days.expandGroup(0);
        Screens.idle();
        // With the first day group expanded and laid out, child 0 is the group's header, so child
        // 1 is its first slot.
        View slot = days.getChildAt(1);
        String time = ((TextView) slot.findViewById(R.id.textView_time)).getText().toString();
        // Picks the 25-minute option, matched below by "25 minutes" in the confirm dialog.
        slot.findViewById(R.id.relativeLayout_reserve25).performClick();
        Screens.idle();
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).containsAll(List.of("Sara Kim", time, "25 minutes")));
        Screens.tap(confirm, "Reserve");
        TestSupport.settle();

        Activity back = Screens.next(stepTwo);
        assertTrue(Screens.texts(back).toString(), Screens.texts(back).contains("Sara Kim") && Screens.find(back.getWindow().getDecorView(), time + " to ") != null);
    }

    @Test
    public void memberCancelsAnUpcomingPersonalTrainingSession() throws Exception {
        Activity home = Screens.home("ana");
        Lib lib = new Lib();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        // A day five days ahead, moved to Monday when it falls on a Sunday: e.g. from a Tuesday,
        // +5 is Sunday, so the session is asked for on Monday.
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) day.add(Calendar.DATE, 1);
        PTSchedule slot = lib.getProposedDatePTSchedule(home, day.getTime(), "1").get(0);
        ApiCallResults booked = lib.CreatePTAppointment(home, slot.proposedScheduleID, slot.dateTime, 60, true, 1, "Dallas - Uptown");
        // The API result's message is the assertion text, so a refused booking says why.
        assertTrue(booked.Message, booked.Success);

        new HomepageTilePersonalTrainingWidget(home, HomepageTileWidgetBase.Style.card).findViewById(R.id.btnAction).performClick();
        Activity landing = Screens.next(home);
        String date = com.garrorex.lib.Lib.FormatDateString(slot.dateTime);
        // Taps the row labelled as in the courts list (US English weekday, " : ", then the
        // formatted date), opening the reservation's details.
        Screens.tap(landing, new SimpleDateFormat("EEEE", Locale.US).format(com.garrorex.lib.Lib.ConvertStringToDate(slot.dateTime)) + " : " + date);
        assertTrue(Screens.texts(landing).toString(), Screens.texts(landing).contains("Personal Training Reservation"));
        Screens.tap(landing, "Cancel Reservation");
        TestSupport.settle();
        // Cancel Reservation first raises a dialog saying the session returns to the account;
        // Cancel Session in it confirms.
        Dialog validation = Screens.dialog();
        assertTrue(Screens.texts(validation).toString(), Screens.texts(validation).contains("Your session will be returned to your account."));
        Screens.tap(validation, "Cancel Session");
        TestSupport.settle();

        Activity after = Screens.next(landing);
        assertTrue(Screens.texts(after).toString(), Screens.find(after.getWindow().getDecorView(), new SimpleDateFormat("EEEE", Locale.US).format(com.garrorex.lib.Lib.ConvertStringToDate(slot.dateTime)) + " : " + date) == null);
        // The API must no longer list an appointment starting at the slot's time.
        for (TrainingAppointment appointment : lib.GetScheduledAppointments(home))
            assertTrue(appointment.StartDateTime, !appointment.StartDateTime.equals(slot.dateTime));
    }
}
