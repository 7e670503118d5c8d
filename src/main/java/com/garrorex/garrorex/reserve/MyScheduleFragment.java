/*
 * Lists the member's reservations in one of two modes, chosen by the "type" argument: "upcoming"
 * bookings or past "history". onResume shows whatever the local ReservationsDBOpenHelper database
 * already holds. It then starts a background task that pulls fresh data through ServiceLib and
 * reloads the list from the database when the task finishes. In upcoming mode, the first tab of
 * the host MyReservationActivity shows the reservation count, and tapping a row opens an edit
 * dialog chosen by reservation type. A local broadcast receiver, registered only while the
 * fragment is resumed, reloads the list when class reservations finish downloading.
 */
package com.garrorex.garrorex.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2GridViewNoScroll;
import com.g2.lib.G2PagedRecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassSchedule;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.achievement.AchievementSummary;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * type must be set, normally through newInstance, before onResume runs, because onResume and the
 * paging listener call type.equals on it.
 */
public class MyScheduleFragment extends Fragment {

    /**
     * Reference to this fragment that is handed to every MySchduleAdapter built in GetMySchedule
     * and GetMyHistory.
     */
    Fragment thisFragment;

    Util util;

    G2PagedRecyclerView lvMyScheduleList;
    MySchduleAdapter adapter;
    LinearLayout llSummary;
    G2GridViewNoScroll gvSummary;
    int  TotalReservations;
    ArrayList<ReservationsDBOpenHelper.Reservation> MyScheduleList;
    ArrayList<AchievementSummary> AchievementSummaryList;

    /**
     * Reservation type codes compared against item.reservationType in the row click handler to
     * pick which edit dialog to open.
     */
    int ScheduleType_Pickleball = 4;
    int ScheduleType_Class = 3;
    int ScheduleType_Court = 2;
    int ScheduleType_Pt = 1;

    private ProgressBar pBar;
    /**
     * Mode of this fragment: "upcoming" takes the schedule path, and any other value takes the
     * history path in onResume.
     */
    String type;

    /**
     * The filter and receiver are built once in onCreate, then registered in onResume and
     * unregistered in onPause; the registered flag keeps each of those calls from happening twice
     * in a row.
     */
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    boolean registered;
    TextView txtTotal;

    String tabTitle;
    int scrollPage = 0;

    /**
     * First tab of the host activity; its text is rewritten as "Upcoming  (n)" each time the
     * upcoming list reloads.
     */
    TabLayout.Tab tab;

    CustomerBasic cust;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisFragment = this;

        util = new Util();

        TotalReservations = 0;

        MyScheduleList = new ArrayList<ReservationsDBOpenHelper.Reservation>();

        // Adding CATEGORY_DEFAULT lets a broadcast that carries that category still match, because
        // every category on an intent must also appear in the filter.
        filter = new IntentFilter("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ClassReservationsDownloadedReceiver();

        if(getArguments()!=null)
        {
            if (getArguments().getString("type") != null)
            {
                type = getArguments().getString("type");
            }
        }

        // The cast fails if the host is not a MyReservationActivity, and getTabAt can return null;
        // any exception leaves tab null and falls back to the title "Upcoming". GetMySchedule
        // looks the tab up again when it is null.
        try
        {
            tab=((MyReservationActivity)getActivity()).getReservationsTabs().getTabAt(0);
            tabTitle = tab.getText().toString();
        }
        catch (Exception ex)
        {
            tabTitle = "Upcoming";
        }

         cust = (CustomerBasic) new Util().LoadObject(App.AppContext(),"CustomerBasic");
    };

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View V = inflater.inflate(R.layout.reserve_myschedule, container, false);

        lvMyScheduleList = V.findViewById(R.id.lvMyScheduleList);
        pBar = V.findViewById(R.id.progressBar);
        // Only history mode pages; reaching the end of the list fetches the next page with
        // retrieveMore true.
        lvMyScheduleList.setNextPageListener(new G2PagedRecyclerView.OnNextPageListener() {
            @Override
            public void onNextPageListener() {
                if (type.equals("history")) {
                    new RefreshHistoryData(true).execute();
                }
            }
        });
        return V;
    }

    /**
     * Stores type in the fragment arguments, which onCreate reads back, so the mode is kept when
     * the framework recreates the fragment.
     */
    public static Fragment newInstance(String type)
    {
        MyScheduleFragment f = new MyScheduleFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;

    }

    /**
     * The list is filled from the database first, so the user sees cached rows at once; the async
     * task then refreshes from the server and reloads the list again in onPostExecute.
     */
    @Override public void onResume()
    {
        super.onResume();

        if (registered == false) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            registered = true;
        }

        if(type.equals("upcoming")) {
            GetMySchedule();
            new RefreshData().execute();
        }
        else
        {
            // Passing true reuses the list's existing adapter if it has one. On the first resume
            // there is no adapter yet, so a new one is created.
            GetMyHistory(true);
            new RefreshHistoryData(false).execute();
        }
    }

    /**
     * Unregisters before super.onPause so no broadcast reaches the receiver while the fragment is
     * not in front.
     */
    @Override
    public void onPause()
    {
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }

        super.onPause();

    }

    /**
     * Reloads the upcoming list from the database when the class download broadcast arrives and
     * updates the tab count. Any exception, for example from a null activity or tab, is swallowed,
     * so a failed update changes nothing on screen.
     */
    public class ClassReservationsDownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The constant is written first so that a null type does not throw.
                if ("upcoming".equals(type) && intent.getAction().equals("com.garrorex.DownloadClassReservations.intent.RECEIVER_DONE"))
                {
                    Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Class reservations updated", Snackbar.LENGTH_SHORT);
                    snackbar.setDuration(1000);
                    snackbar.show();
                    ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
                    MyScheduleList = db.getReservations();

                    adapter.RefreshData(MyScheduleList);

                    tab.setText("Upcoming  (" + MyScheduleList.size() + ")");
                }

            } catch (Exception ex) {
                //doing nothing currently
            }
        }
    }


    /**
     * When Refresh is true and the list already has an adapter, the new rows are pushed into that
     * adapter, which keeps the scroll position while paging. Otherwise a new adapter and layout
     * manager are installed. RefreshHistoryData passes its retrieveMore flag here, so a plain
     * refresh (false) rebuilds the list, while a page load (true) appends in place.
     */
    private void GetMyHistory(boolean Refresh)
    {
        //Call DB to load history data
        MyScheduleList = ReservationsDBOpenHelper.getInstance(getContext()).getHistories();

        // do not new if refreshing and adapter is not null
        if (Refresh && lvMyScheduleList.getAdapter() != null){
            ((MySchduleAdapter)lvMyScheduleList.getAdapter()).RefreshData(MyScheduleList);
        }
        else {
            adapter = new MySchduleAdapter(getActivity(), MyScheduleList, thisFragment, type);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            lvMyScheduleList.setLayoutManager(layoutManager);
            lvMyScheduleList.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Always builds a new adapter from the database rows, wires the row click handler, attaches
     * the adapter to the list and updates the tab count. Each dialog callback below calls this
     * method and then starts RefreshData, so the local rows appear first and the server data
     * replaces them afterwards.
     */
    private void GetMySchedule()
    {
        MyScheduleList = ReservationsDBOpenHelper.getInstance(getContext()).getReservations();

        adapter = new MySchduleAdapter(getActivity(), MyScheduleList, thisFragment, type);
        adapter.setOnItemClickListener(new MySchduleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, ReservationsDBOpenHelper.Reservation item) {

                Log.d("krg", "MyScheduldFragment: onItemClick: Item: " + item.className);

                // Type 4 opens the pickleball dialog, 1 the PT dialog, 2 the court dialog and 3
                // the class or waitlist dialog; any other type does nothing on tap.
                if (item.reservationType == ScheduleType_Pickleball)
                {
                    //load pickleball edit dialog
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    ReservePBEditDialog tedd = ReservePBEditDialog.newInstance(item);

                    tedd.setOnChangeListener(new ReservePBEditDialog.OnChangeListener() {
                        @Override
                        public void onChange() {

                            GetMySchedule();
                            new RefreshData().execute();
                        }
                    });
                    tedd.show(fm, null);

                }
                else if (item.reservationType == ScheduleType_Pt)
                {
                    //load pt edit dialog
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    ReservePTEditDialog tedd = ReservePTEditDialog.newInstance(item);

                    tedd.setOnChangeListener(new ReservePTEditDialog.OnChangeListener() {
                        @Override
                        public void onChange() {

                            GetMySchedule();
                            new RefreshData().execute();
                        }
                    });
                    tedd.show(fm, null);
                }
                else if (item.reservationType == ScheduleType_Court)
                {
                    //load ct edit dialog
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    ReserveCTEditDialog tedd = ReserveCTEditDialog.newInstance(item);

                    tedd.setOnChangeListener(new ReserveCTEditDialog.OnChangeListener() {
                        @Override
                        public void onChange() {

                            GetMySchedule();
                            new RefreshData().execute();
                        }
                    });
                    tedd.show(fm, null);
                }
                else if (item.reservationType == ScheduleType_Class)
                {
                    //if waitlisted, put up waitlist dialog, otherwise class reserve
                    final FragmentManager fm = getActivity().getSupportFragmentManager();

                    // A waitlisted class needs RemoveFromWaitlistDialog, which takes a
                    // ClassSchedule rather than the reservation row, so one is assembled here.
                    if (item.isWaitlisted == 1)
                    {
                        //build the class schedule object needed by the waitlist dialog
                        ClassSchedule cs = new ClassSchedule();
                        //get class data
                        cs.aerobicClass = ClubDBOpenHelper.getInstance(getActivity()).getClassScheduleByClassScheduleID(item.classScheduleId, item.reservationDate);
                        // The class row is found by schedule id and reservation date. Its start
                        // time is then overwritten with the reservation date, and the reservation
                        // id is used as the waitlist id.
                        cs.aerobicClass.setStartTm(item.reservationDate);
                        cs.aerobicClass._reserveTypeID = item.reservationType;
                        cs.ClassWaitListID = item.reservationId;
                        RemoveFromWaitlistDialog dialog = RemoveFromWaitlistDialog.newInstance(item.startDate, item.clubId, cs);

                        dialog.setOnDone(new RemoveFromWaitlistDialog.OnDone() {
                            @Override
                            public void onDone(boolean modified) {
                                // The list reloads only when the dialog reports that it changed
                                // something.
                                if (modified)
                                {
                                    GetMySchedule();
                                    new RefreshData().execute();
                                }
                            }
                        });

                        dialog.show(fm, null);
                    }
                    else {
                        ReserveClassEditDialog tedd = ReserveClassEditDialog.newInstance(item);

                        // Unlike the other dialogs, a class change reloads only from the local
                        // database and starts no server refresh.
                        tedd.setOnChangeListener(new ReserveClassEditDialog.OnChangeListener() {
                            @Override
                            public void onChange() {
                                Snackbar snackbar = Snackbar.make(getActivity().getWindow().getDecorView().getRootView(), "Class reservations updated", Snackbar.LENGTH_SHORT);
                                snackbar.setDuration(1000);
                                snackbar.show();
                                ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(getContext());
                                MyScheduleList = db.getReservations();

                                adapter.RefreshData(MyScheduleList);

                                tab.setText("Upcoming  (" + MyScheduleList.size() + ")");
                            }
                        });
                        tedd.show(fm, null);
                    }
                }
            }
        });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            lvMyScheduleList.setLayoutManager(layoutManager);
            lvMyScheduleList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // Covers the case where the tab lookup in onCreate failed and left tab null.
        if (tab ==null) tab=((MyReservationActivity)getActivity()).getReservationsTabs().getTabAt(0);
        tab.setText("Upcoming  (" + MyScheduleList.size() + ")");
    }

    /**
     * Pulls class, PT and court reservations through ServiceLib on a background thread and then
     * calls LAFWidget.update. Success is set to true unconditionally, so onPostExecute always
     * rebuilds the list with GetMySchedule.
     */
    private class RefreshData extends G2AsyncTask<Void, ApiCallResults> {

        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {

            ApiCallResults results = new ApiCallResults();

            ServiceLib slib = new ServiceLib();

            //call to update class reservations
            slib.getClassReservtions(App.AppContext());

            //call to update pt reservations
            slib.getPTReservations(App.AppContext());

            //call to update court reservations
            slib.getCourtReservations(App.AppContext());


            LAFWidget.update();

            results.Success = true;

            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {

            // Hides the spinner only if it is currently visible; the same check appears in
            // RefreshHistoryData.
            if (pBar.isShown() == true) {
                pBar.setVisibility(View.GONE);
            }

            if (result.Success) {
                GetMySchedule();
            }
        }
    }
    /**
     * retrieveMore is false for the refresh started in onResume and true for page loads. It is
     * passed both to the history download and to GetMyHistory as its Refresh flag.
     */
    private class RefreshHistoryData extends G2AsyncTask<Void, ApiCallResults> {

        boolean retrieveMore;
        public RefreshHistoryData(boolean retrieveMore){
            this.retrieveMore = retrieveMore;
        }

        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {

            ApiCallResults results = new ApiCallResults();

            ServiceLib slib = new ServiceLib();

            //call to update reservation history
            slib.getReservtionHistory(App.AppContext(), retrieveMore);

            results.Success = true;

            return results;
        }

        @Override
        protected void onPostExecute(ApiCallResults result) {

            if (pBar.isShown() == true) {
                pBar.setVisibility(View.GONE);
            }

            if (result.Success) {
                GetMyHistory(retrieveMore);
            }
        }
    }

    /**
     * Parses a GMT timestamp of the form yyyy-MM-dd HH:mm:ss.SSS into epoch milliseconds. A "T"
     * separator is first turned into a space. Null input, a parse failure or any other exception
     * returns 0.
     */
    private long parseScheduleDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            date = date.replace("T", " ");
            return inputFormat.parse(date).getTime();
        } catch (Exception ex) {
            //do nothing
        }
        return 0;
    }

    /**
     * Maps Calendar day-of-week numbers, where 1 is Sunday and 7 is Saturday, to three-letter
     * names; any other value gives an empty string.
     */
    private String getDayString(int day)
    {
        String dayStr = "";

        switch (day)
        {
            case 1:
                dayStr = "Sun";
                break;
            case 2:
                dayStr = "Mon";
                break;
            case 3:
                dayStr = "Tue";
                break;
            case 4:
                dayStr = "Wed";
                break;
            case 5:
                dayStr = "Thu";
                break;
            case 6:
                dayStr = "Fri";
                break;
            case 7:
                dayStr = "Sat";
                break;
            default:
                break;
        }
        return dayStr;
    }

    /**
     * Formats epoch milliseconds as a weekday abbreviation followed by MM/dd/yy. It uses the
     * device's default time zone, not the GMT used by parseScheduleDate.
     */
    private String FormateDate(long datetime) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MM/dd/yy", Locale.US);
        String date = format.format(datetime);

        return date;
    }
}
