/*
 * Shows a month calendar of the stored workouts and personal training entries, with coloured rings
 * on days that have them and a list of the chosen day's entries below. GetWorkouts loads a window
 * from seven days before the first of the displayed month through 45 days after that start into
 * WorkoutList, and Drawrings turns the same window into per-day ring markers for the calendar
 * view. DisplayWorkoutList splits one day of WorkoutList into the shown DailyWorkoutList and into
 * DailyPTList, which FilterPTList narrows to the entries the add-to-PT actions can use. Arrow
 * taps, swipes and the today label change the month, clear the day list and reload and redraw.
 * onResume starts a download, and a later local DOWNLOADPT broadcast reloads, redraws and
 * re-selects the last tapped day.
 */
package com.garrorex.workoutjournal.calendar;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.rensavia.calendarview.Cell;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.CellText;
import com.rensavia.calendarview.G2CalendarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.lib.Lib;
import com.garrorex.lib.ListViewNoScroll;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutData;
import com.garrorex.workoutjournal.services.ServiceUtil;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;
import com.garrorex.workoutjournal.workout.WorkoutContinueOrAbandonActivity;
import com.garrorex.workoutjournal.workout.WorkoutHomeActivity;
import com.garrorex.workoutjournal.workout.WorkoutSummaryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class CalendarActivity extends BaseActivityWorkoutJournal implements G2CalendarView.OnDateSelectListener, G2CalendarView.OnSwipeListener {

    /**
     * The activity itself, set in onCreate, so anonymous listeners can build intents and get the
     * database helper from it.
     */
    Context context;
    /**
     * Replaced by a new CalendarAdapter each time DisplayWorkoutList builds a non-empty day; the
     * list item click reads entries from it by position.
     */
    CalendarAdapter adapter;
    /**
     * True while the floating menu is expanded. The fab click, back press and onResume read it to
     * collapse the menu, and the close animation callbacks read it so that reopening before the
     * animation ends keeps the items visible.
     */
    boolean fabOpen=false;
    View fadeBackground;
    FloatingActionButton fab;
    LinearLayout fabNewWorkout;
    LinearLayout fabNewPTWorkout;
    G2CalendarView calendarView;

    ImageView btnAddWorkoutToPT;
    ImageView btnCreateWorkout;

    TextView textview_TodayDate;

    TextView txtAddWorkoutToPT;
    TextView txtCreateWorkout;
    TextView txtMonthYear;
    ImageView imgPrev;
    ImageView imgNext;

    ListViewNoScroll lvWorkoutList;

    ArrayList<WorkoutData> DailyWorkoutList;        // filled out in DisplayWorkoutList
    /**
     * Every workout and PT calendar entry in the loaded window, sorted by StartTime; GetWorkouts
     * replaces it and every per-day view is derived from it.
     */
    ArrayList<WorkoutData> WorkoutList;
    /**
     * The selected day's entries that may be linked to a new workout; recreated on each day
     * selection and on each swipe.
     */
    ArrayList<WorkoutData> DailyPTList;
    private IntentFilter intentFilters;
    private BroadcastReceiver msgReceiver;
    /**
     * Keeps the receiver registered once across repeated onResume calls, and lets onDestroy
     * unregister only what was registered.
     */
    private boolean registered;
    /**
     * Rebuilt in place by FilterPTList(); AddWorkoutToPT decides between a chooser dialog and a
     * direct start from its size.
     */
    ArrayList<WorkoutData> FilterPTList;

    ScrollView scrollView;

    /**
     * Last tapped cell, reused after a DOWNLOADPT broadcast to re-select that day and rebuild its
     * list.
     */
    private Cell lastCell;

    /**
     * Read once in onCreate; decides whether new workouts go through the continue-or-abandon
     * screen and whether summary screens are opened without history.
     */
    boolean workoutInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        context = this;

        menuAction = "Calendar";
        fadeBackground = findViewById(R.id.fadeBackground);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        lvWorkoutList = (ListViewNoScroll) findViewById(R.id.lvWorkoutList);

        calendarView = (G2CalendarView) findViewById(R.id.ctlCalendar);

        txtAddWorkoutToPT = (TextView) findViewById(R.id.txtAddWorkoutToPT);
        txtCreateWorkout = (TextView) findViewById(R.id.txtCreateWorkout);

        textview_TodayDate = (TextView) findViewById(R.id.textview_TodayDate);
        // The label must be found before it is filled; a formatting failure is only logged.
        SetTodayDate();

        textview_TodayDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the view's date first matters, because goToMonth formats and loads
                // whatever month the view now holds.
                calendarView.setDate(new Date());
                goToMonth();
            }
        });

        calendarView.setOnDateSelectListener(this);
        calendarView.setOnSwipeListener(this);
        calendarView.setShowTextAsRing(true);
        calendarView.setSelectedCellStyle(G2CalendarView.DateStyle.spot);

        txtMonthYear = (TextView) findViewById(R.id.txtMonthYear);

        imgPrev = (ImageView) findViewById(R.id.imgPrev);
        imgNext = (ImageView) findViewById(R.id.imgNext);

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextMonth and previousMonth move the view's date before goToMonth reads it, so
                // the header and data follow the new month.
                calendarView.nextMonth();
                goToMonth();
            }
        });

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.previousMonth();
                goToMonth();
            }
        });

        // The header is filled from the current clock date, not from the view's date.
        SetMonthYear();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabNewWorkout = (LinearLayout) findViewById(R.id.fabNewWorkout);
        fabNewPTWorkout = (LinearLayout) findViewById(R.id.fabNewPTWorkout);

        btnAddWorkoutToPT = (ImageView) findViewById(R.id.btnAddWorkoutToPT);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu and the dimming overlay are toggled together so that they never get out
                // of step.
                if (fabOpen) {
                    fabClose();
                    fadeaway();

                } else {
                    fabOpen();
                    fadeup();
                }

            }
        });

        btnCreateWorkout = (ImageView) findViewById(R.id.btnCreateWorkout);


        btnAddWorkoutToPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CanAddWorkoutToPT rebuilds FilterPTList, which AddWorkoutToPT then reads, so the
                // check has to run first. When no entry qualifies, the tap does nothing.
                if (CanAddWorkoutToPT()) {
                    AddWorkoutToPT();
                }
            }
        });

        btnCreateWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWorkout();
            }
        });

        txtAddWorkoutToPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CanAddWorkoutToPT()) {
                    AddWorkoutToPT();
                }
            }
        });

        txtCreateWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWorkout();
            }
        });

        // DOWNLOADPT makes the receiver reload and redraw; reservationUpdated makes it start a new
        // download. The filter is registered in onResume.
        intentFilters = new IntentFilter();
        intentFilters.addAction("com.garrorex.workoutjournal.intent.DOWNLOADPT");
        intentFilters.addAction("com.garrorex.garrorex.reservation.reservationUpdated");
        intentFilters.addCategory(Intent.CATEGORY_DEFAULT);

        // Both start empty so that CanAddWorkoutToPT and FilterPTList can run before any day has
        // been displayed.
        DailyPTList = new ArrayList<WorkoutData>();
        FilterPTList = new ArrayList<WorkoutData>();

        lvWorkoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position contains the position of your row in the listView

                WorkoutData workoutData = adapter.get(position);

                Calendar calendar = Calendar.getInstance();

                // A type 3 entry opens the reservation fragment only when its StartTime is now or
                // later; tapping a past one does nothing.
                if(workoutData.WorkoutType == 3) {

                    long lNow = calendar.getTimeInMillis();

                    if (workoutData.StartTime>=lNow) {

                        int appointmentid = workoutData.SourceID;

                        UpcomingReservation upcomingReservation = null;

                        Util util = new Util();
                        // Reservations are loaded from storage under this key, and the loop keeps
                        // the last one whose AppointmentID equals the entry's SourceID.
                        ArrayList<UpcomingReservation> upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(CalendarActivity.this, "upcomingReservations");

                        for (UpcomingReservation r: upcomingReservations) {

                            if (r.AppointmentID == appointmentid) {
                                upcomingReservation = r;
                            }

                        }

                        if (upcomingReservation != null) {

                            // The fragment goes into the PermissionsPrompt container, which is
                            // made visible first. The tag lookup keeps a second copy from being
                            // added while one is already attached.
                            FrameLayout fl = (FrameLayout) findViewById(R.id.PermissionsPrompt);

                            if (fl != null) {

                                fl.setVisibility(View.VISIBLE);

                                FragmentManager fm = getSupportFragmentManager();

                                Fragment frag = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());

                                if (frag == null) {

                                    frag = ReservationUpcomingFragment.newInstance(upcomingReservation,3,"calendar");

                                    fm.beginTransaction().
                                            add(R.id.PermissionsPrompt, frag, ReservationUpcomingFragment.class.getName()).commit();

                                }

                            }
                        }
                    }
                }
                else if(workoutData.WorkoutType == 1) {
                    // A type 1 entry opens its existing workout's summary. With a workout in
                    // progress, the summary is opened without history so that it stays out of the
                    // back stack.
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("Extra_WorkoutId", workoutData.WorkoutID);
                    intent.putExtra("Extra_WorkoutNew", false);
                    if(workoutInProgress) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    }
                    context.startActivity(intent);
                }
            }
        });

        // The order matters: the in-progress flag is read first, GetWorkouts fills WorkoutList,
        // then init reads it to list today's entries and Drawrings reads it to mark the rings.
        CheckworkoutInProgress();
        GetWorkouts();
        init();
        Drawrings();
    }

    /**
     * Returns true only when the selected day has PT candidates and at least one survives
     * FilterPTList. It also rebuilds FilterPTList as a side effect. Example: two type 3 entries
     * today, one already started with no linked workout and one later in the day, give a filtered
     * size of 1 and so true.
     */
    private boolean CanAddWorkoutToPT() {
        boolean canAddWorkoutToPT = false;

        if (DailyPTList != null) {
            if (DailyPTList.size() > 0) {
                FilterPTList();

                if (FilterPTList.size() != 0) {
                    canAddWorkoutToPT = true;
                }
            }
        }

        return canAddWorkoutToPT;
    }

    /**
     * Keeps the type 3 entries of DailyPTList whose StartTime is before the current time and whose
     * SourceID has no linked workout in the database. Example: an entry that started an hour ago
     * with no stored workout is kept; the same entry is dropped once a workout is saved for that
     * appointment.
     */
    private void FilterPTList() {

        FilterPTList.clear();

        for (WorkoutData workoutData : DailyPTList) {

            if (workoutData.WorkoutType == 3) {
                // The database is queried for every type 3 entry, before its start time is
                // checked.
                boolean hasworkout = HasWorkOutWithPT(workoutData.SourceID);

                Date nowdate = new Date();
                long now = nowdate.getTime();

                // only PT appointments that have already started and have no workout yet

                if (workoutData.StartTime < now) {

                    if (!hasworkout) {
                        FilterPTList.add(workoutData);
                    }

                }
            }

        }
    }

    /**
     * Uses the short month pattern "MMM yyyy", while onSwipe uses the full "MMMM yyyy". It clears
     * the shown day list and reloads and redraws the window, but leaves DailyPTList as it was.
     */
    private void goToMonth() {

        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(sdf.format(calendarView.getDate()));

        ClearDailyList();

        GetWorkouts();
        Drawrings();

    }

    /**
     * Formatting errors are caught and only logged, so a failure here leaves the label's text
     * unchanged.
     */
    private void SetTodayDate() {
        try {
            String strDate = "Today - " + Lib.formatDateMedium(new Date());
            textview_TodayDate.setText(strDate);
        } catch (Exception ex) {
            Log.d("setdate", ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu__calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity.

        int id = item.getItemId();

        // Only the legend item is handled here; every other item goes to the base class.
        if (id == R.id.menu_Legend) {
            ShowLegendDialog();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the legend dialog from LoadLegendItems and shows it. Any exception is logged, and no
     * dialog appears.
     */
    private void ShowLegendDialog() {

        try{
        FragmentManager fm = getSupportFragmentManager();

        LegendDialog legenddialog = LegendDialog.newInstance(LoadLegendItems());
        legenddialog.show(fm, null);

            } catch (Exception ex) {
            Log.d("dialog", ex.getMessage());
        }

    }

    /**
     * Three fixed entries whose colours match what Drawrings paints: a red ring for PT, a black
     * ring for workouts, and grey for the selected date.
     */
    private ArrayList<LegendItem> LoadLegendItems() {

        ArrayList<LegendItem> legendItems = new ArrayList<LegendItem>();

        LegendItem legendItem1 = new LegendItem();
        legendItem1.LegentID=1;
        legendItem1.IconColor = "#ff0000";                  //red
        legendItem1.IconText = "Personal Training(PT)";

        legendItems.add(legendItem1);

        LegendItem legendItem2 =  new LegendItem();
        legendItem2.LegentID=2;
        legendItem2.IconColor = "#000000";                  //black
        legendItem2.IconText = "Workout";

        legendItems.add(legendItem2);

        LegendItem legendItem3 =  new LegendItem();
        legendItem3.LegentID=3;
        legendItem3.IconColor = "#AAAAAA";                  //grey
        legendItem3.IconText = "Selected Date";

        legendItems.add(legendItem3);

        return legendItems;
    }

    /**
     * With a workout in progress, records the calendar as both origin and return page in the
     * shared App parameters and opens the continue-or-abandon screen without history. Otherwise it
     * opens the workout home screen flagged as a new workout.
     */
    private void AddWorkout() {

        if (workoutInProgress) {
            Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);

            CreateNewWorkoutParameters p = new CreateNewWorkoutParameters();
            //reset createworkout parameters
            p.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
            p.returnTo = CreateNewWorkoutParameters.PageName.calendar;

            App.setCreateWorkoutParameters(p);

            intent.putExtra("Extra_WorkoutNew", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, WorkoutHomeActivity.class);
            intent.putExtra("Extra_WorkoutNew", true);
            startActivity(intent);
        }
    }

    /**
     * Reads FilterPTList as CanAddWorkoutToPT last built it. With more than one entry the user
     * picks one in a dialog. With exactly one, its SourceID and dates go into the shared create
     * parameters directly. With none, nothing happens.
     */
    private void AddWorkoutToPT() {

        if (FilterPTList.size() > 1) {

            FragmentManager fm = getSupportFragmentManager();

            AddWorkoutToPTDialog addWorkoutToPTDialog = AddWorkoutToPTDialog.newInstance(FilterPTList);
            addWorkoutToPTDialog.show(fm, null);
        } else if (FilterPTList.size() == 1) {

            CreateNewWorkoutParameters p = new CreateNewWorkoutParameters();
            p.appointmentId = FilterPTList.get(0).SourceID;
            p.startDate = FilterPTList.get(0).StartDate;
            p.endDate = FilterPTList.get(0).EndDate;
            p.cameFrom = CreateNewWorkoutParameters.PageName.calendar;
            p.returnTo = CreateNewWorkoutParameters.PageName.calendar;

            App.setCreateWorkoutParameters(p);

            // If the workout in progress belongs to this same appointment, its summary opens; a
            // workout for a different appointment sends the user to the continue-or-abandon screen
            // instead.
            if (workoutInProgress) {
                int workoutInProgressAppointmentId = AppLib.getWorkoutInProgressAppointmentId();
                if (workoutInProgressAppointmentId == p.appointmentId) {
                    Intent intent = new Intent(context, WorkoutSummaryActivity.class);
                    intent.putExtra("Extra_WorkoutNew", false);
                    if (workoutInProgress) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, WorkoutHomeActivity.class);
                intent.putExtra("Extra_WorkoutNew", true);
                startActivity(intent);
            }
        }
    }

    private void CheckworkoutInProgress() {
        workoutInProgress = AppLib.isWorkoutInProgress();
    }

    /**
     * An id of zero or below returns false without a query. Otherwise it is true when the database
     * returns a non-empty workout id linked to the appointment.
     */
    private boolean HasWorkOutWithPT(int appointmentId) {

        boolean hasWorkout = false;

        if (appointmentId > 0) {
            WorkoutDataOpenHelper workoutDB = WorkoutDataOpenHelper.getInstance(context);
            String workoutID =  workoutDB.SelectWorkoutIDForPT(appointmentId);

            if (!workoutID.isEmpty()) {
                hasWorkout = true;
            }

        }

        return hasWorkout;

    }

    /**
     * Empties the shown list and refreshes the adapter. If the list or the adapter has not been
     * created yet, the exception is caught and logged.
     */
    private void ClearDailyList() {
        try {
            DailyWorkoutList.clear();

            adapter.notifyDataSetChanged();

            } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Registers the receiver once, collapses an open menu, and starts the workout download, which
     * the note below says also fetches PT data. Reservations are requested only when
     * Lib.WarnIfNoConnection() returns true.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(msgReceiver == null) {
            msgReceiver = new MsgBroadcastReceiver();
        }

        if(!registered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, intentFilters);
            registered=true;
        }

        if (fabOpen) {
            fabClose();
            fadeaway();
        }

        // this also downloads PT data
        Log.d("krg", "CalendarActivity: OnResume:  Start PT download");
        new ServiceUtil().DownLoadWorkout(true);
        if (Lib.WarnIfNoConnection()) {
            com.garrorex.services.ServiceUtil.GetReservationsService(true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering is paired with the registered flag, so a receiver that was never
        // registered is not unregistered.
        if (registered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open menu, and only a second press leaves the activity.
        if (fabOpen) {
            fabClose();
            fadeaway();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resets the header and lists today's entries, so WorkoutList must already be loaded when it
     * is called.
     */
    private void init() {

        SetMonthYear();

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        DisplayWorkoutList(year, month, day);
    }


    /**
     * Maps each marked day's time in milliseconds to its ring data. Drawrings clears and rebuilds
     * it, then hands it to the calendar view.
     */
    HashMap<Long,CellData> textToDisplay = new HashMap<Long, CellData>();

    /**
     * Walks the same window that GetWorkouts loads, from seven days before the first of the
     * displayed month to 45 days after that start inclusive, so it takes 46 day steps. Each day
     * with entries gets its ring list keyed by that day's time.
     */
    private void Drawrings() {
        Log.d("krg", "CalendarActivity: Drawrings");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendarView.getDate());
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1,0,0,0);
        calendar.add(Calendar.DATE, -7);
        Calendar end = (Calendar) calendar.clone();
        end.add(Calendar.DATE, 45);
        textToDisplay.clear();
        // walk day by day so the range may cross a year boundary
        for (; !calendar.after(end); calendar.add(Calendar.DATE, 1)) {
            int d = calendar.get(Calendar.DAY_OF_YEAR);
            int y = calendar.get(Calendar.YEAR);

            // 0 means nothing that day, 1 a type 1 workout, 2 only a type 3 entry, and 3 both.
            // Example: a day with one workout and one PT entry gets 1 from the first loop, which
            // the second loop turns into 3, giving black and red rings.
            int isWorkOutDay = 0;

            Calendar cal2 = Calendar.getInstance();

            for (WorkoutData workoutData : WorkoutList) {

                cal2.setTime(Lib.getDateFromAPIDate(workoutData.StartDate));
                int workoutday = cal2.get(Calendar.DAY_OF_YEAR);

                // Comparing both the day of the year and the year keeps day 5 of January apart
                // from day 5 of the previous January when the window crosses the year.
                if (d == workoutday && y == cal2.get(Calendar.YEAR)) {

                    if (workoutData.WorkoutType == 1) {
                        isWorkOutDay = 1;
                        break;
                    }

                }

            }

            for (WorkoutData workoutData : WorkoutList) {

                if (workoutData.WorkoutType == 3) {
                    cal2.setTime(Lib.getDateFromAPIDate(workoutData.StartDate));
                    int workoutday = cal2.get(Calendar.DAY_OF_YEAR);

                    if (d == workoutday && y == cal2.get(Calendar.YEAR)) {

                        if (isWorkOutDay == 1) {
                            isWorkOutDay = 3;
                        } else {
                            isWorkOutDay = 2;
                        }

                        break;
                    }
                }

            }

            if (isWorkOutDay > 0) {

                ArrayList<CellText> list = new ArrayList<CellText>();

                if (isWorkOutDay ==1 ) {              //Black  text Black ring
                    list.add(new CellText(" ", Color.BLACK, Color.BLACK));
                } else if (isWorkOutDay == 2) {      //black text red ring
                    list.add(new CellText(" ", Color.BLACK, Color.RED));
                } else if (isWorkOutDay == 3) {      //black and red rings
                    list.add(new CellText(" ", Color.BLACK, Color.BLACK));
                    list.add(new CellText(" ", Color.BLACK, Color.RED));
                }

                // The key is the calendar's time at this step, so each day in the window gets one
                // entry.
                textToDisplay.put(calendar.getTimeInMillis(), new CellData(calendar.getTime(), list,0));
                Log.d("krg", "CalendarActivity: Drawrings: add "+calendar.get(Calendar.MONTH)+" - "+calendar.get(Calendar.DAY_OF_MONTH));
            }
        }

        calendarView.setDates(textToDisplay);

        calendarView.setTextFontSize(6);
        // After each redraw the view is told to select today's date, whatever month it is showing.
        calendarView.SelectDay(Calendar.getInstance().getTime());
        calendarView.setMarkedDayUseDayColor(true);
        calendarView.setMarkTodayStyle(G2CalendarView.DateStyle.spot);

        calendarView.invalidate();


    }

    /**
     * Marks only the days of the displayed month and matches workouts by day of month and month.
     * The calendar used for the matching also builds each day's key.
     */
    private void z_Drawrings() {

        Date date = calendarView.getDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int selectedMonth = cal.get(Calendar.MONTH); //Month 0 - 11
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);

        textToDisplay.clear();

        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= maxDay; i++) {

            int isWorkOutDay = 0;

            for (WorkoutData workoutData : WorkoutList) {

                cal.setTime(Lib.getDateFromAPIDate(workoutData.StartDate));
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);

                if (i == day && month == selectedMonth && workoutData.WorkoutType == 1) {
                    isWorkOutDay = 1;
                    break;
                }

            }

            for (WorkoutData workoutData : WorkoutList) {

                if (workoutData.WorkoutType == 3) {
                    cal2.setTime(Lib.getDateFromAPIDate(workoutData.StartDate));
                    int day = cal2.get(Calendar.DAY_OF_MONTH);
                    int month = cal2.get(Calendar.MONTH);

                    if (i == day && month == selectedMonth) {

                        if (isWorkOutDay == 1) {
                            isWorkOutDay = 3;
                        } else {
                            isWorkOutDay = 2;
                        }
                        break;
                    }
                }

            }

            if (isWorkOutDay > 0) {

                ArrayList<CellText> list = new ArrayList<CellText>();

                if (isWorkOutDay == 1) {              //Black  text Black ring

                    list.add(new CellText(" ", Color.BLACK, Color.BLACK));

                } else if (isWorkOutDay == 2) {      //black text red ring
                    list.add(new CellText(" ", Color.BLACK, Color.RED));
                } else if (isWorkOutDay == 3) {      //black and red rings

                    list.add(new CellText(" ", Color.BLACK, Color.BLACK));
                    list.add(new CellText(" ", Color.BLACK, Color.RED));

                }

                cal.set(Calendar.DAY_OF_MONTH,i);
                cal.set(Calendar.MONTH,selectedMonth);
                textToDisplay.put(cal.getTimeInMillis(), new CellData(cal.getTime(), list,0));
            }

        }

        calendarView.setDates(textToDisplay);

        calendarView.setTextFontSize(6);
        calendarView.SelectDay(Calendar.getInstance().getTime());
        calendarView.setMarkedDayUseDayColor(true);
        calendarView.setMarkTodayStyle(G2CalendarView.DateStyle.spot);

    }


    private void SetMonthYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        txtMonthYear.setText(sdf.format(new Date()));
    }

    /**
     * START is midnight on the first of the displayed month minus seven days, and FINISH is START
     * plus 45 days. Workouts and PT calendar entries from that range are merged and sorted by
     * StartTime. On an exception WorkoutList keeps whatever was assigned before the failure, at
     * least the empty list.
     */
    private void GetWorkouts() {

        try {
            Log.d("krg", "CalendarActivity: GetWorkouts");

            WorkoutList = new ArrayList<WorkoutData>();

            Date date = calendarView.getDate();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            //fill out month fully
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);

            cal.add(Calendar.DATE, -7);

            long START = cal.getTimeInMillis();

            cal.add(Calendar.DATE, 45);
            long FINISH = cal.getTimeInMillis();

            WorkoutDataOpenHelper workoutDB = WorkoutDataOpenHelper.getInstance(this);
            WorkoutList = workoutDB.selectAllWorkoutsByDate(START, FINISH);

            ArrayList<WorkoutData> ptCalendarList = workoutDB.selectPTCalendarsByDate(START, FINISH);
            WorkoutList.addAll(ptCalendarList);

            Log.d("krg", "CalendarActivity: GetWorkouts: "+WorkoutList.size());

            WorkoutList = sort(WorkoutList);


            } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Sorts the list in place in ascending StartTime order and returns it. The explicit
     * comparisons avoid casting a long difference to int, and Collections.sort keeps equal start
     * times in their existing order.
     */
    private ArrayList<WorkoutData> sort(ArrayList<WorkoutData> workoutlists) {

        Collections.sort(workoutlists, new Comparator<WorkoutData>() {
            @Override
            public int compare(WorkoutData w1, WorkoutData w2) {
                return w1.StartTime < w2.StartTime ? -1 : w1.StartTime > w2.StartTime ? 1 : 0;
            }});

        return workoutlists;
    }

    /**
     * Remembers the cell for later re-selection, rebuilds the day lists, then calls
     * CanAddWorkoutToPT only to refresh FilterPTList; its result is discarded.
     */
    @Override
    public void onDateSelect(Cell selectedCell) {
        Log.d("krg", "onDateSelect");
        lastCell = selectedCell;

        int day = selectedCell.getDayOfMonth();
        int month = selectedCell.getMonth();
        int year = selectedCell.getYear();

        try {
            DisplayWorkoutList(year, month, day); //Summary
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }

        CanAddWorkoutToPT();
    }

    /**
     * Matches entries by day of month and month only. That is enough because the 46-day window
     * cannot hold the same day and month twice.
     */
    private void DisplayWorkoutList(int year, int month, int day) {
        try {
            DailyWorkoutList = new ArrayList<WorkoutData>();
            DailyPTList = new ArrayList<WorkoutData>();

            if (WorkoutList.size() > 0) {

                for (WorkoutData workoutData : WorkoutList) {

                    Date date = Lib.getDateFromAPIDate(workoutData.StartDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int d = cal.get(Calendar.DAY_OF_MONTH);
                    int m = cal.get(Calendar.MONTH);

                    if (d == day && m == month) {

                        // For entries tied to an appointment, the linked workout id is looked up.
                        // The linked workout itself is skipped here. Other top-level entries with
                        // an empty ParentWorkoutID become PT candidates, and entries with a parent
                        // are shown in the list.
                        if (workoutData.AppointmentId > 0) {
                            // try get workoutID  for PT from workout table

                            WorkoutDataOpenHelper workoutDB = WorkoutDataOpenHelper.getInstance(context);

                            String workoutID = workoutDB.SelectWorkoutIDForPT(workoutData.AppointmentId);

                            if (!workoutID.equals(workoutData.WorkoutID)) {

                                if (workoutData.ParentWorkoutID.isEmpty()) {
                                    DailyPTList.add(workoutData);
                                } else {
                                    DailyWorkoutList.add(workoutData);
                                }

                            }

                        } else {
                            DailyWorkoutList.add(workoutData);
                        }
                        // Independently of the branch above, every type 3 entry on the day is also
                        // added to the PT candidates.
                        if (workoutData.WorkoutType == 3) {
                            DailyPTList.add(workoutData);
                        }

                    }

                }	//foreach WorkoutList

                if (DailyPTList.size() > 1) {
                    DailyPTList = sort(DailyPTList);
                }

                if (DailyWorkoutList.size() > 1) {
                    DailyWorkoutList = sort(DailyWorkoutList);
                }

                // When WorkoutList is empty this block is skipped, so the list view keeps whatever
                // adapter it had before.
                adapter = new CalendarAdapter(context, DailyWorkoutList);

                lvWorkoutList.setAdapter(adapter);

                // Posted so that the scroll runs after the list has been laid out, bringing the
                // calendar back into view.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });

            }
        }
        catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }

        // Runs outside the try, so FilterPTList is rebuilt even when building the list failed part
        // way.
        if (DailyPTList.size()>0) {
            FilterPTList();
        }


    }

    /**
     * A positive jumpVal moves forward a month and anything else moves back. The day lists are
     * recreated empty, but the adapter keeps its old list, and the header uses the full month
     * name.
     */
    @Override
    public void onSwipe(int jumpVal) {
        DailyWorkoutList =  new ArrayList<WorkoutData>();
        DailyPTList =  new ArrayList<WorkoutData>();

        if (jumpVal > 0) {
            calendarView.nextMonth();

            String pattern = "MMMM yyyy";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            String date = formatter.format(calendarView.getDate());
            txtMonthYear.setText(date);

        } else {
            calendarView.previousMonth();
            String pattern = "MMMM yyyy";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            String date = formatter.format(calendarView.getDate());
            txtMonthYear.setText(date);
        }

        GetWorkouts();
        Drawrings();
    }

    /**
     * The new-workout item is always shown. The PT item is visible only when CanAddWorkoutToPT
     * passes; otherwise it is INVISIBLE, which hides it while keeping its space. Both slide up by
     * distances taken from dimension resources.
     */
    private void fabOpen() {
        fabOpen = true;
        fabNewWorkout.setVisibility(View.VISIBLE);
        if (CanAddWorkoutToPT() == true) {
            fabNewPTWorkout.setVisibility(View.VISIBLE);
        } else {
            fabNewPTWorkout.setVisibility(View.INVISIBLE);
        }
        fabNewWorkout.animate().translationY(-getResources().getDimension(R.dimen.fabY1));
        fabNewPTWorkout.animate().translationY(-getResources().getDimension(R.dimen.fabY2));
        fab.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * Slides both items back to their rest position and hides them with GONE once the animation
     * ends, unless the menu was reopened in the meantime.
     */
    private void fabClose() {
        fabOpen = false;
        fab.setImageResource(android.R.drawable.ic_menu_add);
        fabNewWorkout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fabOpen) {
                    fabNewWorkout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fabNewPTWorkout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!fabOpen) {
                    fabNewPTWorkout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void fadeup() {
        // Shows the overlay and paints it with the greyout colour behind the expanded menu.
        fadeBackground.setVisibility(View.VISIBLE);
        fadeBackground.setBackgroundColor(getResources().getColor(R.color.laf_greyout));
    }

    private void fadeaway() {
        fadeBackground.setVisibility(View.GONE);
    }

    /**
     * DOWNLOADPT reloads the window, redraws the rings and, if a day was tapped before, re-selects
     * it and rebuilds its lists. reservationUpdated starts another workout download. Any exception
     * in either branch is swallowed without logging.
     */
    public class MsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction().equals("com.garrorex.workoutjournal.intent.DOWNLOADPT")) {

                    Log.d("krg", "CalendarActivity: MsgBroadcaseReceiver action_resp");

                    GetWorkouts();
                    Drawrings();

                    // Before any tap there is no cell to restore, so the day list keeps what init
                    // or the last selection produced.
                    if (lastCell != null) {
                        calendarView.SelectDay(lastCell.getDate());
                        onDateSelect(lastCell);
                    }
                }

                // something has changed with reservations so reload
                if (intent.getAction().equals("com.garrorex.garrorex.reservation.reservationUpdated")) {

                    Log.d("krg", "CalendarActivity: MsgBroadcaseReceiver updated");

                    ServiceUtil s = new ServiceUtil();

                    Log.d("krg", "CalendarActivity: BroadcastReceiver: Start PT download");
                    s.DownLoadWorkout(true);
                }

            } catch (Exception ex) {

            }
        }
    }
}
