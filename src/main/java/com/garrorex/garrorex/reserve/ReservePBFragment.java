/*
 * Shows pickleball court availability for one club and one day, and lets the user book a slot,
 * join or leave an event waitlist, or open the edit dialog for an existing booking. onCreate picks
 * the club from saved search criteria, and onCreateView sets the date to today at midnight and
 * starts GetSchedule. That task's result fills the horizontal court list and, through
 * showSchedule, the time and status columns for the selected court. A date pick, a club pick, a
 * successful booking or waitlist change, and a local broadcast all rerun GetSchedule. A tap on a
 * slot goes through a confirm dialog that records selectedSchedule and eventConfirm; when a
 * calendar entry is wanted but WRITE_CALENDAR is not granted, the task starts from
 * OnPermessionPromptResult instead, and successful bookings are also written to the local
 * reservations database and optionally to the device calendar.
 */
package com.garrorex.garrorex.reserve;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.BaseActivity;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2Repeater;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.PickleballWaitlistAddResponse;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.SearchForClubCriteria;
import com.garrorex.garrorex.search.SearchForClubMiniFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lib.CalendarLib;
import com.garrorex.lib.Json;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is passed to the host activity's PromptForPermission so that the activity can call
 * OnPermessionPromptResult when the user answers; only BaseNonFragmentActivity and BaseActivity
 * hosts are handled.
 */
public class ReservePBFragment extends Fragment implements PermissionsPromptInterface {
    /**
     * Set once in onCreate from App.AppContext(); the tasks' toasts, the court list's layout
     * manager and the reservation refresh in onResume use it instead of the activity.
     */
    Context context;


    ReserveCalendarWidget2 reserveCalendarWidget;
    /**
     * lvTimes gets a ReservePBScheduleTimeAdapter and lvStatus a ReservePBScheduleStatusAdapter
     * built from the same courtSchedules list and the same rowHeight, so row i of one belongs to
     * row i of the other.
     */
    G2Repeater lvTimes;
    G2Repeater lvStatus;
    RecyclerView lvCourtList;
    LinearLayout llBookCourt;
    ProgressBar pBar;

    TextView txtNoCourts;
    /**
     * Raw date string last reported by the calendar widget, in the _DateFormat1 layout;
     * scheduleDate is parsed from it.
     */
    String selectedDate;
    /**
     * Day whose schedule is requested, always a midnight value: onCreateView zeroes the time
     * fields and the widget's date string carries no time. showSchedule compares it to the loaded
     * schedule's date down to the millisecond.
     */
    Date scheduleDate;
    SimpleDateFormat format;
    /**
     * Latest schedule returned by GetSchedule, replaced on every successful load even when it is
     * for a date the user has since left.
     */
    PickleBallSchedule pickleBallSchedule;
    /**
     * Slot of the open confirm dialog; it is kept in a field because OnPermessionPromptResult runs
     * later and must know which slot to book, join or leave.
     */
    PickleBallCourtSchedule selectedSchedule;
    /**
     * True when the open dialog is the event dialog; OnPermessionPromptResult uses it to choose
     * between the waitlist tasks and MakeReservation.
     */
    boolean eventConfirm;
    /**
     * Index into pickleBallSchedule.courts, not a court id. It is kept across reloads, so a date
     * or club change reopens the same position when that position still exists.
     */
    int selectedCourt = 0;
    /**
     * Row height passed to both schedule adapters and kept the same so that the time and status
     * rows stay aligned.
     */
    int rowHeight = 35;
    Fragment thisFragment;
    private ProgressBar progressBar;
    Util util;
    /**
     * Club search state handed to the club picker and saved under SAVED_SEARCH, so the last chosen
     * club survives restarts.
     */
    SearchForClubCriteria previousSearchCriteria;
    /**
     * Storage key for util.SaveObject and util.LoadObject; changing it makes the fragment forget
     * the saved club.
     */
    String SAVED_SEARCH = "saved_search_reserve_pb";
    /**
     * Club whose courts are loaded and booked; every API call in the tasks reads this field when
     * it runs, not when the task was built.
     */
    int clubId;
    Club currentClub;
    Button btnClub;

    /**
     * Must match the date string format of ReserveCalendarWidget2, otherwise parsing in
     * addCalendar fails and the date change is silently ignored.
     */
    String _DateFormat1 = "MM/dd/yyyy";

    //broadcast receiver for course schedule status selection
    boolean registered;
    /**
     * Built once in onCreate and registered only between onResume and onPause, so broadcasts sent
     * while the fragment is paused are not seen.
     */
    private IntentFilter ScheduleStatusChangeFilter;
    private BroadcastReceiver ScheduleStatusChangeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves which club to show before any view exists, so onCreateView can label the club
        // button and load that club's courts.
        super.onCreate(savedInstanceState);
        context = App.AppContext();
        thisFragment = this;
        util = new Util();

        // When nothing has been saved, a new criteria object for pickleball is created and filled
        // in below.
        previousSearchCriteria = (SearchForClubCriteria) util.LoadObject(App.AppContext(), SAVED_SEARCH);
        if (previousSearchCriteria == null) {
            previousSearchCriteria = new SearchForClubCriteria();
            previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.pickleball;
        }
        // A club id of 0 means no club was chosen yet, so the home club is tried. If it is not in
        // the local club database, the id goes back to 0 with the app's brand and an unknown
        // search method, and that state is saved too.
        if (previousSearchCriteria.clubId == 0) {
            previousSearchCriteria.clubId = App.homeClubId;

            currentClub = getClub(previousSearchCriteria.clubId);
            if (currentClub != null) {
                previousSearchCriteria.brandId = currentClub.BrandID;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);

            } else {
                previousSearchCriteria.clubId = 0;
                previousSearchCriteria.brandId = App.ClubBrandId;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.unknown;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }
        } else {

            currentClub = getClub(previousSearchCriteria.clubId);
            // Older saved criteria may lack these two values, so they are given pickleball and
            // club defaults and saved again.
            if (previousSearchCriteria.searchingFor == null || previousSearchCriteria.searchMethod == null) {
                previousSearchCriteria.searchingFor = SearchForClubCriteria.SearchingFor.pickleball;
                previousSearchCriteria.searchMethod = SearchForClubCriteria.SearchMethod.club;
                util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
            }

        }
        // From here on, clubId is the id the schedule and booking calls use; the club picker later
        // changes it without touching the saved criteria's id.
        clubId = previousSearchCriteria.clubId;

        //create intent filter and receiver for schedule status click change done message
        ScheduleStatusChangeFilter = new IntentFilter("com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE");
        // An intent filter only requires the intent's own categories to be in the filter, so
        // adding the default category here does not reject broadcasts sent with no category.
        ScheduleStatusChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is only created here; onResume registers it and onPause unregisters it.
        ScheduleStatusChangeReceiver = new ScheduleStatusChangeReceiver();


    }

    /**
     * Builds the view, wires the club picker and starts the first schedule load for today. The
     * calendar listener is attached later in onResume through addCalendar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.reserve_pickleball_court, container, false);

        txtNoCourts = view.findViewById(R.id.txtNoCourts);
        llBookCourt = view.findViewById(R.id.llBookCourt);
        pBar = view.findViewById(R.id.progressBar);

        reserveCalendarWidget = view.findViewById(R.id.reserveCalendarWidget);

        lvCourtList = view.findViewById(R.id.lvCourtList);
        lvTimes = view.findViewById(R.id.lvTimes);
        lvStatus = view.findViewById(R.id.lvStatus);

        // Court chips scroll sideways; a vertical manager would stack the courts on top of the
        // time grid.
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        lvCourtList.setLayoutManager(HorizontalLayout);

        btnClub = view.findViewById(R.id.btnClub);
        if (currentClub != null)
            btnClub.setText(currentClub.getDescription());
        // The picker is shown inside R.id.clubSearchFragment of the host activity. A cancel only
        // logs, so the current club and schedule stay as they are.
        btnClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SearchForClubMiniFragment searchForClubDialog = SearchForClubMiniFragment.newInstance(previousSearchCriteria);

                searchForClubDialog.setOnCancel(new SearchForClubMiniFragment.OnCancel() {
                    @Override
                    public void onCancel() {
                        Log.d("ReservePB", "search canceled");
                    }
                });

                searchForClubDialog.setOnClubSelected(new SearchForClubMiniFragment.OnClubSelected() {
                    @Override
                    public void onClubSelected(Club selectedClub, SearchForClubCriteria searchCriteria) {
                        // The field previousSearchCriteria is saved here, not the searchCriteria
                        // argument, so the stored values are whatever the picker left in the
                        // object it was given.
                        util.SaveObject(App.AppContext(), SAVED_SEARCH, previousSearchCriteria);
                        btnClub.setText(selectedClub.getDescription());
                        // The club id arrives as a string; a non-numeric value makes parseInt
                        // throw inside the listener, and no reload happens.
                        clubId = Integer.parseInt(selectedClub.getClubId());
                        currentClub = getClub(clubId);
                        new GetSchedule().execute();
                    }
                });
                searchForClubDialog.show(getActivity(), searchForClubDialog, R.id.clubSearchFragment);
            }
        });

        // Today at 00:00:00.000 in the device time zone, matching the midnight values addCalendar
        // produces for later date picks.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        scheduleDate = c.getTime();
        // The task reads clubId and scheduleDate only when its background step runs, so both are
        // set before this call.
        new GetSchedule().execute();
        // Refreshes currentClub for the booking path; MakeReservation reads its city, address,
        // brand and contact fields.
        currentClub = getClub(clubId);
        return view;
    }

    /**
     * Empties both columns with a new empty list, shows the message in txtNoCourts and hides the
     * booking area. The court chips from the last load stay on screen.
     */
    private void clearSchedule(String message) {
        ArrayList<PickleBallCourtSchedule> schedules = new ArrayList<PickleBallCourtSchedule>();
        ReservePBScheduleTimeAdapter scheduleTimeAdapter = new ReservePBScheduleTimeAdapter(getActivity(), schedules, rowHeight);
        lvTimes.setAdapter(scheduleTimeAdapter);

        // A time increment of 0 is enough here because the list has no rows.
        ReservePBScheduleStatusAdapter scheduleStatusAdapter = new ReservePBScheduleStatusAdapter(getActivity(), schedules, 0, rowHeight);
        lvStatus.setAdapter(scheduleStatusAdapter);

        txtNoCourts.setVisibility(View.VISIBLE);
        txtNoCourts.setText(message);
        llBookCourt.setVisibility(View.GONE);

    }

    /**
     * Fills the time and status columns for one court. courtIndex is a position in
     * pickleBallSchedule.courts and must be below its size, or get throws.
     */
    private void showSchedule(int courtIndex) {
        Log.d("ReservePB", "club: " + clubId + ", Date: " + scheduleDate + ", Schedule Club: " + pickleBallSchedule.clubId + ", Date: " + pickleBallSchedule.date);
        // Several GetSchedule tasks can be running after quick date taps. A result whose date
        // differs from the current scheduleDate is not drawn, so an older answer arriving late
        // cannot overwrite the day the user now sees.
        if (scheduleDate.getTime() != pickleBallSchedule.date.getTime()) {
            Log.d("ReservePB", "Data for a different date");
            return;
        }
        txtNoCourts.setVisibility(View.GONE);
        llBookCourt.setVisibility(View.VISIBLE);
        // The time column and the status column receive the same courtSchedules list, so one slot
        // maps to one row in each.
        ReservePBScheduleTimeAdapter scheduleTimeAdapter = new ReservePBScheduleTimeAdapter(getActivity(), pickleBallSchedule.courts.get(courtIndex).courtSchedules, rowHeight);
        // Each court carries its own booking horizon, so the calendar's day count changes with the
        // selected court.
        reserveCalendarWidget.setDaysToShow(pickleBallSchedule.courts.get(courtIndex).daysCanReserveAhead);
        scheduleTimeAdapter.setOnTimeSelected(new ReservePBScheduleTimeAdapter.OnTimeSelected() {
            @Override
            public void onTimeSelected(PickleBallCourtSchedule schedule) {
                Log.d("ReservePB", "Selected time " + new SimpleDateFormat("HH:mm", Locale.US).format(schedule.startTime));
                confirmReservation(schedule);
            }
        });
        lvTimes.setAdapter(scheduleTimeAdapter);

        ReservePBScheduleStatusAdapter scheduleStatusAdapter = new ReservePBScheduleStatusAdapter(getActivity(), pickleBallSchedule.courts.get(courtIndex).courtSchedules, pickleBallSchedule.timeIncrement, rowHeight);
        scheduleStatusAdapter.setOnTimeSelected(new ReservePBScheduleStatusAdapter.OnTimeSelected() {
            @Override
            public void onTimeSelected(PickleBallCourtSchedule schedule, boolean modifyBooking) {
                // The status adapter's flag decides the route: true opens the edit dialog for the
                // booking or waitlist entry already on that slot. Otherwise a slot with a positive
                // eventId opens the event dialog, which can offer the waitlist, and any other slot
                // opens the plain booking dialog.
                if (modifyBooking) {
                    ModifyBooking(schedule.appointmentId, schedule.startTime, schedule.WaitlistID);
                } else {
                    Log.d("ReservePB", "Selected item " + new SimpleDateFormat("HH:mm", Locale.US).format(schedule.startTime));

                    // Event (WaitList) OR regular booking
                    if (schedule.eventId > 0) {
                        confirmEventReservation(schedule); // For Events (Waitlist available if court not available)
                    } else {
                        confirmReservation(schedule);
                    }

                }
            }
        });
        lvStatus.setAdapter(scheduleStatusAdapter);
    }

    /**
     * Loads the court availability for clubId on scheduleDate and redraws the court list and
     * schedule, or shows a message in place of the schedule.
     */
    private class GetSchedule extends G2AsyncTask<String, ApiCallResults> {
        /**
         * Evaluated when the task object is created, on the thread that calls new GetSchedule(),
         * not in doInBackground.
         */
        boolean connected = Lib.WarnIfNoConnection();
        @Override
        protected ApiCallResults doInBackground(String... strings) {

            ApiCallResults results = new ApiCallResults();
            try {
                // Offline, no request is made and the new, empty ApiCallResults is returned as it
                // is.
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    results = lib.GetPBCourtAvalibility(clubId, scheduleDate);
                }
            } catch (Exception ex) {
                // Any failure in the call leaves results as built above, with Message set to an
                // empty string.
                Log.d("ReservePB", ex.getMessage());
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onPreExecute() {

            if (pBar!=null)
                pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {

                // pBar is dereferenced without a null check here, unlike in onPreExecute; an
                // exception from it is caught and logged below.
                if (pBar.isShown()) {
                    pBar.setVisibility(View.GONE);

                }


                if (results.Success) {
                    pickleBallSchedule = (PickleBallSchedule) results.Data;
                    // An empty court list is reported as no courts, while a failed call is
                    // reported as being unable to get the schedule.
                    if (pickleBallSchedule.courts.size() > 0) {
                        ArrayList<PickleBallCourt> courts = new ArrayList<>();
                        for (int i = 0; i < pickleBallSchedule.courts.size(); i++) {
                            courts.add(pickleBallSchedule.courts.get(i));
                        }
                        // selectedCourt survives reloads; when the new club or date has fewer
                        // courts, it falls back to the first one. For example, 3 courts with
                        // selectedCourt 4 gives 0.
                        if (selectedCourt >= courts.size())
                            selectedCourt = 0;
                        ReservePBCourtAdapter scheduleCourtAdapter = new ReservePBCourtAdapter(getActivity(), courts, selectedCourt);
                        scheduleCourtAdapter.setOnCourtSelected(new ReservePBCourtAdapter.OnCourtSelected() {
                            @Override
                            public void onCourtSelected(int courtId, PickleBallCourt pickleBallCourt) {
                                Log.d("ReservePB", "Selected court" + pickleBallCourt.courtId);
                                // The callback's first argument goes straight into selectedCourt
                                // and then into courts.get(), so the adapter must report the
                                // chip's list position, not pickleBallCourt.courtId.
                                selectedCourt = courtId;
                                showSchedule(selectedCourt);
                            }


                        });
                        lvCourtList.setAdapter(scheduleCourtAdapter);
                        // The chip adapter was built with the same selectedCourt, so the
                        // highlighted chip and the drawn schedule agree.
                        showSchedule(selectedCourt);
                    } else {
                        clearSchedule("No courts available.");
                    }
                } else {
                    clearSchedule("Unable to get schedule.");
                }
            } catch (Exception ex) {
                // Failures here, such as an out-of-range court index in showSchedule, are only
                // logged, and the screen keeps its previous content.
                Log.d("GetClassSchedule - PostExecute", ex.getLocalizedMessage());
            }
        }

        @Override
        protected void onTimeout() {
            if (pBar!=null)
                pBar.setVisibility(View.GONE);
            // On timeout the columns are emptied and a message is shown, so the last day's slots
            // do not stay visible as if current.
            clearSchedule("Not able to get court schedule at this time.");
            Toast.makeText(context, "Unable to retrieve Pickleball schedules, please try again!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Called from every onResume, so the date listener is set again each time; the widget keeps
     * one listener, so this does not stack.
     */
    private void addCalendar() {
        try {
            reserveCalendarWidget.setOnDateChangedListener(new ReserveCalendarFragment.OnDateChangedListener() {
                @Override
                public void onDateChangedListener(String date) {

                    selectedDate = date;
                    try {
                        format = new SimpleDateFormat(_DateFormat1, Locale.US);
                        // SimpleDateFormat with no time part gives midnight in the device zone,
                        // matching the form used in onCreateView; a parse failure is swallowed and
                        // scheduleDate and the screen stay unchanged.
                        scheduleDate = format.parse(selectedDate);
                        // Each date tap starts a new load without cancelling the earlier ones;
                        // showSchedule's date check drops answers for dates no longer selected.
                        new GetSchedule().execute();

                    } catch (Exception ex) {
                    }

                }
            });

            // Tells the widget it serves pickleball reservations.
            reserveCalendarWidget.setType(ReservationsDBOpenHelper.typePickleball);

        } catch (Exception ex) {
            Log.d("ReservePB", "addCalendar: " + ex.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the stored court reservations every time the fragment comes back into view.
        new ServiceLib().getCourtReservations(context);
        addCalendar();
        //register receiver/intent filter
        try{
            // The registered flag keeps a second onResume from registering the same receiver
            // twice; onPause clears it.
            if (!registered) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ScheduleStatusChangeReceiver, ScheduleStatusChangeFilter);
                registered = true;
            }

        }
        catch (Exception ex)
        {
            Log.d("la", ex.getMessage());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        //un register receiver/intent filter
        if (registered) {
            // Unregistering here pairs with the registration in onResume, so the receiver never
            // outlives the visible fragment.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ScheduleStatusChangeReceiver);
            registered = false;
        }
    }



    /**
     * Opens the plain booking dialog for a slot. The reservation starts here, or after the
     * permission prompt when a calendar entry is wanted but WRITE_CALENDAR is not granted.
     */
    private void confirmReservation(PickleBallCourtSchedule schedule) {

        selectedSchedule = schedule;
        // Cleared so that OnPermessionPromptResult books this slot instead of joining or leaving a
        // waitlist left over from an earlier event dialog.
        eventConfirm = false;
        ReservePBConfirmDialog reservePBConfirmDialog = ReservePBConfirmDialog.newInstance(schedule, clubId);
        reservePBConfirmDialog.setOnConfirmListener(new ReservePBConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                // When the host is neither activity type, no prompt is shown and no reservation is
                // made.
                if (addToCalendar && ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() instanceof BaseNonFragmentActivity) {
                        ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    } else if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    }
                } else {
                    // selectedSchedule is read here instead of the parameter; both refer to the
                    // same slot because the dialog is not cancelable and blocks other taps.
                    new MakeReservation(addToCalendar, selectedSchedule).execute();
                }
            }
        });

        // The dialog cannot be dismissed by back or outside touch; the dialog itself must close
        // it.
        reservePBConfirmDialog.setCancelable(false);
        reservePBConfirmDialog.show(getActivity().getSupportFragmentManager(), "ReservePBConfirmDialog");
    }

    /**
     * Event dialog: depending on the slot's waitlist fields, confirming books the slot, joins the
     * event waitlist or leaves it.
     */
    public void confirmEventReservation(PickleBallCourtSchedule schedule) { //Pickleball Event (with Waitlist)

        selectedSchedule = schedule;

        // Set before the dialog opens so that a later permission answer runs the waitlist branch
        // for this slot.
        eventConfirm = true;
        ReservePBEventConfirmDialog reservePBEventConfirmDialog = ReservePBEventConfirmDialog.newInstance(schedule, clubId);

        // The cancel callback closes the dialog through its underlying Dialog; it has no other
        // effect.
        reservePBEventConfirmDialog.setOnCancelListener(new ReservePBEventConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                reservePBEventConfirmDialog.getDialog().cancel();
            }
        });
        reservePBEventConfirmDialog.setOnConfirmListener(new ReservePBEventConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(boolean addToCalendar) {
                // With calendar access missing, the action waits for the permission answer,
                // exactly as in confirmReservation.
                if (addToCalendar && ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() instanceof BaseNonFragmentActivity) {
                        ((BaseNonFragmentActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    } else if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).PromptForPermission((PermissionsPromptInterface) thisFragment, Manifest.permission.WRITE_CALENDAR, true, 1);
                    }
                } else
                    if (selectedSchedule.Waitlist == 1 || selectedSchedule.WaitlistID > 0) { //Waitlist
                        // Waitlist == 1 means a waitlist is offered and WaitlistID > 0 means the
                        // user is already on it. For example, Waitlist 1 and WaitlistID 0 joins;
                        // WaitlistID 57 leaves; Waitlist 0 and WaitlistID 0 books the court.
                        if (selectedSchedule.WaitlistID == 0) {  //Join a Waitlist
                            new AddToWaitlist(addToCalendar, selectedSchedule).execute();
                        } else { //Leave a Waitlist
                            new RemoveFromWaitlist(addToCalendar, selectedSchedule).execute();
                        }
                    } else { //Make a Pickleball Booking
                        new MakeReservation(addToCalendar, selectedSchedule).execute();
                    }

            }
        });


        // Unlike the plain booking dialog, this one can be dismissed without choosing.
        reservePBEventConfirmDialog.setCancelable(true);
        reservePBEventConfirmDialog.show(getActivity().getSupportFragmentManager(), "ReservePBConfirmDialog");
    }

    /**
     * Books one slot through the API and, on success, reloads the schedule, stores the reservation
     * locally and can add a device calendar entry.
     */
    private class MakeReservation extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        /**
         * Like GetSchedule, the connection check runs once, when the task is built.
         */
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;

        public MakeReservation(boolean addToCalendar, PickleBallCourtSchedule schedule) {
            this.addToCalendar = addToCalendar;
            this.schedule = schedule;
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... pickleBallCourtSchedules) {

            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // The API takes the start time as local wall-clock text with milliseconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    String sDate = sdf.format(schedule.startTime);
                    // currentClub must be non-null here; otherwise the exception is caught below,
                    // and the call is never made.
                    results = lib.CreatePickleballAppointment(getActivity(), schedule.amenitiesId, sDate, schedule.timeToBeReserved, clubId, currentClub.getCity() + " - " + currentClub.getAddress(), schedule.eventId);
                }
            } catch (Exception ex) {
                Log.d("ReservePB", ex.getMessage());
                // A failure leaves Success as it was on the new results object and sets an empty
                // Message, which is what the failure toast then shows.
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onPreExecute() {

            if (pBar!=null)
                pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                if (results.Success) {
                    // The reload starts first and runs alongside the local bookkeeping below.
                    new GetSchedule().execute();
                    // On success, Data is read as a JSON string and mapped to
                    // UpcomingAmenityAppointment; the reservation id, court text, start time and
                    // club id come from it.
                    UpcomingAmenityAppointment appointment = (UpcomingAmenityAppointment) new Json().ToObject((String)results.Data, UpcomingAmenityAppointment.class);
                    ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
                    ReservationsDBOpenHelper.Reservation reservation = db.newReservationObject();
                    reservation.reservationType = ReservationsDBOpenHelper.typePickleball;
                    reservation.reservationId = appointment.AmenititesAppointmentID;
                    reservation.duration = schedule.timeToBeReserved;
                    reservation.className = "Pickleball";
                    // Only one character is read, and only when a space follows it. For example "4
                    // East" gives courtId 4, while a description whose first character is not a
                    // digit throws and leaves courtId unset.
                    try {
                        // court number is the leading digit of the description
                        if (appointment.AmenityDescription.indexOf(" ")>0)
                            reservation.courtId = Integer.parseInt(appointment.AmenityDescription.substring(0, 1));
                    }
                    catch (Exception ex)
                    {}
                    reservation.courtName = appointment.AmenityDescription;

                    // The ISO "T" separator is replaced so the text fits the pattern; the text
                    // must carry milliseconds. A parse failure jumps to the outer catch, which
                    // skips saving, hiding the progress bar and the toasts.
                    String sDate = appointment.StartTime.replace("T", " ");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    Date date = sdf.parse(sDate);
                    reservation.reservationDate = date.getTime();
                    // The end time uses timeSlotLength in minutes, converted to milliseconds: 30
                    // minutes gives 30 * 60000 = 1,800,000 ms after the start.
                    reservation.reservationEndDate = reservation.reservationDate + (schedule.timeSlotLength * 60000);
                    reservation.clubId = appointment.ClubID;
                    reservation.clubBrand = currentClub.BrandID;
                    reservation.clubName = currentClub.getDescription();
                    reservation.clubCountry = currentClub.getCountryCode();
                    reservation.clubAddress = currentClub.getAddress();
                    reservation.clubCity = currentClub.getCity();
                    reservation.clubState = currentClub.getState();
                    reservation.clubZip = currentClub.getZipCode();
                    reservation.clubPhone = currentClub.getPhone();
                    reservation.clubLatitude = currentClub.getLatitude();
                    reservation.clubLongitude = currentClub.getLongitude();

                    // Club details are copied from currentClub, the club picked in this fragment,
                    // while clubId in the row comes from the appointment.
                    db.saveReservation(reservation);

                    // Permission is checked again because OnPermessionPromptResult starts this
                    // task with addToCalendar true even when the user denied access; in that case
                    // the booking stays and only the calendar entry is skipped.
                    if (addToCalendar && ContextCompat.checkSelfPermission(App.AppContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            AppUtil appUtil = new AppUtil();
                            UserPreferences userPreferences = appUtil.GetUserPreferences(getActivity());
                            CalendarLib calendarLib = new CalendarLib();

                            long l;
                            if (schedule.eventId > 0) //Pickleball event
                                l = calendarLib.AddAppointment(userPreferences.calendarId, "Pickleball Court", schedule.eventDescription,
                                        currentClub.getAddress() + " " + currentClub.getCityState(), schedule.startTime,
                                        schedule.timeToBeReserved, false, userPreferences.calendarReminderTime, 1);
                            else
                                l = calendarLib.AddAppointment(userPreferences.calendarId, "Pickleball Court", "Pickleball",
                                        currentClub.getAddress() + " " + currentClub.getCityState(), schedule.startTime,
                                        schedule.timeToBeReserved, false, userPreferences.calendarReminderTime, 1);

                            // A positive return from AddAppointment is taken as a created entry
                            // and confirmed with a toast; calendar errors are swallowed and do not
                            // affect the booking.
                            if (l > 0) {
                                SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd yyyy 'at' hh:mm a");
                                String sReminder = "Reminder Set for " + format.format(schedule.startTime);
                                Toast.makeText(context, sReminder, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // The progress bar is hidden and the outcome toast shown only when nothing above
                // threw.
                if (pBar!=null)
                    pBar.setVisibility(View.GONE);
                if (results.Success) {
                    Toast.makeText(App.AppContext(), "Reservation Made.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.d("GetClassSchedule - PostExecute", ex.getLocalizedMessage());
            }
        }

        @Override
        protected void onTimeout() {
            if (pBar!=null)
                pBar.setVisibility(View.GONE);
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Runs after the host's permission prompt, whatever the answer. It repeats the choice made in
     * confirmEventReservation, using the eventConfirm and selectedSchedule stored when the dialog
     * opened, and always passes true for the calendar; MakeReservation checks the permission again
     * before writing to the calendar.
     */
    @Override
    public void OnPermessionPromptResult(boolean permissionGranted, int permissionRequestCode) {
        if (eventConfirm && (selectedSchedule.Waitlist == 1 || selectedSchedule.WaitlistID > 0)) {
            if (selectedSchedule.WaitlistID == 0)
                new AddToWaitlist(true, selectedSchedule).execute();
            else
                new RemoveFromWaitlist(true, selectedSchedule).execute();
        } else
            new MakeReservation(true, selectedSchedule).execute();
    }

    /**
     * Opens the edit dialog for a booking or waitlist entry already on the slot; the dialog gets
     * the club, the reservation id, the slot start and the waitlist id.
     */
    private void ModifyBooking(int reservationId, Date sDate, int waitlist) {

        ReservationsDBOpenHelper reservationsDBOpenHelper = ReservationsDBOpenHelper.getInstance(context);
        reservationsDBOpenHelper.getReservationByReservationID(reservationId);
        reservationsDBOpenHelper.close();

        try {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            final ReservePBEditDialog editDialog = ReservePBEditDialog.newInstance(clubId, reservationId, sDate, waitlist);

            // The change callback only shows a cancellation toast; this method does not reload the
            // schedule itself.
            editDialog.setOnChangeListener(new ReservePBEditDialog.OnChangeListener() {
                                               @Override
                                               public void onChange() {
                                                   Toast.makeText(context, "Pickleball Court reservation has been canceled", Toast.LENGTH_SHORT).show();
                                               }
                                           }
            );

            // Any failure here, such as the fragment no longer being attached to an activity, is
            // logged, and no dialog appears.
            editDialog.show(fm, null);
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Adds the user to the waitlist of the slot's event. addToCalendar is kept, but this task
     * never reads it.
     */
    private class AddToWaitlist extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;

        public AddToWaitlist(boolean addToCalendar, PickleBallCourtSchedule schedule) {
            this.addToCalendar = addToCalendar;
            this.schedule = schedule;
        }

        @Override
        protected void onPreExecute() {

            if (pBar!=null)
                pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... pickleBallCourtSchedules) {

            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    // Only the event id is sent; the club and date are not part of this call.
                    results = lib.CreatePickleballWaitlist(schedule.eventId);
                }

            } catch (Exception ex) {
                Log.d("ReservePB", ex.getMessage());
                results.Message = "";
            }
            return results;

        }

        @Override
        protected void onPostExecute(ApiCallResults results) {

            try {

                // A good response will have and empty ErrorMessage
                PickleballWaitlistAddResponse res = (PickleballWaitlistAddResponse) results.Data;

                // On success the stored reservations and the schedule are both refreshed, so the
                // slot can show the new waitlist state.
                if (results.Success) {
                    new ServiceLib().getCourtReservations(App.AppContext());
                    new GetSchedule().execute();

                }

                if (pBar!=null)
                    pBar.setVisibility(View.GONE);

                String errorMessage;

                if (res != null)
                    errorMessage = res.ErrorMessage;

                // A call that succeeded with a non-empty ErrorMessage shows that message instead
                // of the joined toast. A null response throws here, and the catch below shows
                // results.Message.
                if (results.Success && res.ErrorMessage.equalsIgnoreCase("")) {

                    Toast.makeText(App.AppContext(), "You have been added to waitlist.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), res.ErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Also reached when results.Data is not a PickleballWaitlistAddResponse; in that
                // case the progress bar is left visible.
                Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onTimeout() {
            if (pBar!=null)
                pBar.setVisibility(View.GONE);
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the user from the event waitlist identified by the slot's WaitlistID, then refreshes
     * as AddToWaitlist does.
     */
    private class RemoveFromWaitlist extends G2AsyncTask<PickleBallCourtSchedule, ApiCallResults> {
        boolean connected = Lib.WarnIfNoConnection();
        private boolean addToCalendar;
        PickleBallCourtSchedule schedule;
        /**
         * Written only in doInBackground after the cancel call returns, so it stays false when
         * offline or when the call throws.
         */
        private boolean IsSuccess;

        public RemoveFromWaitlist(boolean addToCalendar, PickleBallCourtSchedule schedule) {
            this.addToCalendar = addToCalendar;
            this.schedule = schedule;
        }

        @Override
        protected void onPreExecute() {

            if (pBar!=null)
                pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(PickleBallCourtSchedule... pickleBallCourtSchedules) {

            ApiCallResults results = new ApiCallResults();
            try {
                if (connected) {
                    com.garrorex.api.Lib lib = new com.garrorex.api.Lib();
                    results = lib.Pickleball_Waitlist_Cancel(schedule.WaitlistID);
                    // When the call returns, IsSuccess equals results.Success, so the toast choice
                    // below matches the refresh decision.
                    IsSuccess = results.Success;
                }

            } catch (Exception ex) {
                Log.d("ReservePB", ex.getMessage());
                results.Message = "";
            }
            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {

            try {
                if (results.Success) {
                    new ServiceLib().getCourtReservations(App.AppContext());
                    new GetSchedule().execute();
                }

                if (pBar!=null)
                    pBar.setVisibility(View.GONE);

                // A failure toast shows the API message, which is empty when the call threw.
                if (IsSuccess) {
                    Toast.makeText(App.AppContext(), "You have been removed from waitlist.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(App.AppContext(), results.Message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onTimeout() {
            if (pBar!=null)
                pBar.setVisibility(View.GONE);
            Toast.makeText(context, "Unable to reserve Pickleball court. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the schedule when another screen broadcasts a finished change to a pickleball
     * reservation, for example after the edit dialog's work.
     */
    public class ScheduleStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                // A null action throws here and is swallowed along with any other error, so a
                // malformed broadcast does nothing.
                if(action.equals("com.garrorex.reserve.PBReservation.intent.RECEIVER_DONE")) {
                    // The reload uses the current clubId and scheduleDate, so it shows the day the
                    // user is looking at.
                    new GetSchedule().execute();
                }
            }
            catch (Exception ex) {}

        }
    }

    /**
     * Looks a club up in the local club database by id and returns whatever the helper gives back;
     * callers treat null as an unknown club.
     */
    private Club getClub(int searchForClubId){

        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(App.AppContext());
        // The shared helper is opened for each lookup and closed right after it, so no connection
        // stays open between calls.
        db.open();

        Club selectedClub = db.getClubByClubID(searchForClubId);

        db.close();
        return selectedClub;
    }
}
