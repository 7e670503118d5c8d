/*
 * Robolectric tests of the workout calendar. Each test logs in, moves through the app's screens
 * with the JournalScreens helpers, picks a day by sending a touch to the calendar grid, and checks
 * what is listed for that day. One test expects PT sessions and workouts from the backend to show
 * together. The other expects a past PT session to offer "Add Workout to PT" only until a workout
 * is linked to it. leave() runs after every test.
 */
package com.garrorex.workoutjournal.calendar;

import static com.garrorex.workoutjournal.JournalScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.view.MotionEvent;
import android.widget.ListView;

import backend.Recorded;

import com.TestSupport;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.rensavia.calendarview.G2CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** The day of Ana's personal training session a week before the stand-in started, at 10:00 club time (stubs/server Data). */
    static LocalDate ptDay() throws Exception {
        return Recorded.seedDay().minusDays(7);
    }

    /** Taps the day on the calendar, going back a month first when the day is in the month before. */
    static void tapDay(Activity calendar, LocalDate day) {
        G2CalendarView view = (G2CalendarView) calendar.findViewById(R.id.ctlCalendar);
        // Only the month number is compared with today's. A day in any other month is taken to be
        // in the month before the one shown, so one tap on the back arrow brings it into view.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) {
            calendar.findViewById(R.id.imgPrev).performClick();
            idle();
        }
        LocalDate first = day.withDayOfMonth(1);
        // getValue() runs from 1 for Monday to 7 for Sunday, so % 7 gives the number of days back
        // to Sunday. If the 1st is a Wednesday (3), the grid starts three days earlier.
        LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);   // the Sunday on or before the 1st
        // This is the cell index in a grid that starts on Sunday. With the 1st on a Wednesday, the
        // 10th is 3 + 9 = 12, which is row 1 (12 / 7) and column 5 (12 % 7).
        int index = (int) (day.toEpochDay() - gridStart.toEpochDay());
        float cell = view.getWidth() / 7f;                                               // square cells below the weekday header
        // The cells are taken to fill the bottom six rows, so y is measured up from the view's
        // bottom edge. For index 12, x = 5.5 cells and y = height - 4.5 cells, which is the centre
        // of that cell.
        float x = (index % 7 + 0.5f) * cell, y = view.getHeight() - (6 - index / 7 - 0.5f) * cell;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at the same point, 50 ms apart, make a tap; idle() then lets the view
        // handle it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @After
    public void leaveTheApp() throws Exception {
        leave();
    }

    @Test
    public void journalTileOpensTheCalendarWithPtSessionsAndWorkoutsFromOtherPhones() throws Exception {
        // The random suffix keeps the name unique, so the assertion matches this run's workout.
        String name = "Evening swim " + UUID.randomUUID().toString().substring(0, 6);
        TestSupport.login("ana", "Passw0rd!");
        LocalDate ptDay = ptDay();
        loggedOnAnotherPhone(name, ptDay);
        Activity home = start(MainActivity.class, null);
        TestSupport.settle();
        tap(root(home), "Workout Journal");
        Activity calendar = next(home);
        TestSupport.settle();                                                            // the calendar downloads PT sessions and workouts
        tapDay(calendar, ptDay);
        List<String> rows = rows((ListView) calendar.findViewById(R.id.lvWorkoutList));
        assertTrue(rows.toString(), rows.containsAll(List.of("Personal Training", "10:00 AM - 11:00 AM", "Tom Reed - Dallas - Uptown", name, "6:00 PM")));
    }

    @Test
    public void aPastPtSessionGetsItsWorkoutOnceOnly() throws Exception {
        LocalDate day = ptDay().minusDays(7);                                            // Ana's session two weeks ago
        TestSupport.login("ana", "Passw0rd!");
        Activity calendar = start(CalendarActivity.class, null);
        TestSupport.settle();
        tapDay(calendar, day);
        calendar.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.fabNewPTWorkout).getVisibility());
        tap(root(calendar), "Add Workout to PT");
        Activity home = next(calendar);
        tap(root(home), "New Workout");
        Activity summary = next(home);
        // java.sql.Date.valueOf turns the LocalDate into the Date that Lib.formatDateLong takes,
        // so the summary must show the tapped day.
        assertTrue(TestSupport.texts(root(summary)).containsAll(List.of("Personal Training", Lib.formatDateLong(java.sql.Date.valueOf(day)))));
        summary.findViewById(R.id.fab).performClick();
        Activity select = next(summary);
        tapRow(views(root(select), ListView.class, R.id.lvActivities).get(0), "Push-up");
        Activity entry = next(select);
        views(root(entry), EditText.class, R.id.etResponse).get(0).setText("25");
        shadowOf(entry).clickMenuItem(R.id.menu_action_save);
        summary = next(entry);
        summary.findViewById(R.id.btnComplete).performClick();
        press(Dialog.BUTTON_POSITIVE);
        press(Dialog.BUTTON_NEGATIVE);
        Activity saved = next(summary);

        tap(root(saved), "Calendar");
        calendar = next(saved);
        TestSupport.settle();
        tapDay(calendar, day);
        calendar.findViewById(R.id.fab).performClick();
        // Now that a workout is linked, the same day's menu hides the PT button.
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.fabNewPTWorkout).getVisibility());
    }
}
