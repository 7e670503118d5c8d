/*
 * Shows a member's personal-training session balances, a list of upcoming reservations and
 * optional video-training links, all built from objects loaded through util.LoadObject under the
 * keys "CustomerBasic", "upcomingReservations" and "myzone". onCreate must run first because it
 * creates util, the two intent filters and the receiver that the later callbacks use. onResume
 * draws the screen from the loaded objects, registers the receiver and, when the connection check
 * passes, asks ServiceUtil for fresh reservations. When the reservation broadcast arrives, the
 * receiver reloads both objects, redraws and hides the progress bar.
 */
package com.garrorex.garrorex.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationFragment extends Fragment {
    View v;
    Context context;
    LinearLayout linearlayout_reservation;
    LinearLayout linearlayout_sessions;
    private ListView mReservationListView;
    private TextView mSessions25TextView;
    private TextView mSessions50TextView;
    private TextView mCourtTextView;
    private Button mReservePTButton;
    private CustomerBasic customerBasic;
    private ArrayList<UpcomingReservation> upcomingReservations;
    private ReservationAdapter adapter;
    private BroadcastReceiver receiver;
    private IntentFilter filter, filter2;
    private Util util;
    /**
     * Static, so one flag is shared by every instance of this fragment. It keeps onResume from
     * registering the receiver twice, and onPause clears it after unregistering.
     */
    private static boolean registered = false;
    ProgressBar pBar;
    TextView txtTotalSessions;
    private String CountryCode;
    private LinearLayout linearLayout_mastertrainer;
    LinearLayout linearlayout_TrainingVideo;
    MyZone mz;
    private TextView myImageViewText;
    /**
     * Either loaded object may be null; later methods check for null before using them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        customerBasic = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
        upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
        filter = new IntentFilter("com.garrorex.garrorex.intent.RESERVATION2");
        filter2 = new IntentFilter("com.garrorex.garrorex.intent.PROFILE_PICTURES");
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ReservationBroadcastReceiver();
        // Kept so AddTextView and its click handler can build views and start activities.
        context=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.reservation_fragment, container, false);

        linearLayout_mastertrainer = v.findViewById(R.id.linearLayout_mastertrainer);

        mSessions25TextView = (TextView) v.findViewById(R.id.textView_sessions25);
        mSessions50TextView = (TextView) v.findViewById(R.id.textView_sessions50);
        mReservePTButton = (Button) v.findViewById(R.id.button_reservePT);
        mReservationListView = (ListView) v.findViewById(R.id.listView_reservations);
        myImageViewText=v.findViewById(R.id.textviewTotal);
        linearlayout_sessions = v.findViewById(R.id.linearlayout_sessions);
        txtTotalSessions = v.findViewById(R.id.txtTotalSessions);
        // If "myzone" was not loaded, mz is null and reading its flag throws; the catch logs it
        // and the video section keeps the visibility set in the layout.
        try {
            mz = (MyZone) util.LoadObject(getActivity(), "myzone");
            linearlayout_TrainingVideo = v.findViewById(R.id.linearlayout_TrainingVideo);
            // Zero hides the section. Any other value adds one text view per link.
            if(mz.IsVideoSessionAvailable == 0){
                linearlayout_TrainingVideo.setVisibility(View.GONE);
            }
            else {
                AddVideoTrainingSection();
            }
        }
        catch (Exception ex) {
            Log.d("lai",ex.toString());
        }

        linearlayout_reservation = v.findViewById(R.id.linearlayout_reservation);
        pBar = v.findViewById(R.id.progressBar);
        return v;
    }

    private void AddVideoTrainingSection() {
        // The list is empty when the database cannot be opened, so nothing is added.
        ArrayList<MobileAppLink> links = getMobileAppLinks("VIDEOTRAINING", "VideoTraining_PT");
        for (MobileAppLink link :
                links) {
            AddTextView(link);
        }
    }

    /**
     * Builds a full-width row whose side padding copies the root view v, so v must already be
     * inflated. A link with an empty URL is shown as plain text with no click handler.
     */
    private void AddTextView(MobileAppLink appLink) {
        TextView view = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setText(Html.fromHtml(appLink.Text));
        view.setPadding(v.getPaddingLeft(), 16, v.getPaddingRight(), 16);
        linearlayout_TrainingVideo.addView(view);
        if (!appLink.URL.isEmpty()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = appLink.URL;
                    // Reloaded at click time rather than read from the field, so the ID comes from
                    // the latest saved copy.
                    CustomerBasic customerBasic = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
                    Lib lib = new Lib();
                    Intent intent = new Intent(context, WebPageActivity.class);
                    // The customer ID is appended only when the user is logged in and a customer
                    // object exists; otherwise the URL is passed on unchanged.
                    if(lib.IsUserLoggedIn(context)&& customerBasic!=null) {
                        // Picks the separator from whether a query string exists: "page?a=1"
                        // becomes "page?a=1&CustId=<id>", while "page" becomes "page?CustId=<id>".
                        if (url.indexOf("?") > 0) {
                            url += "&CustId=" + customerBasic.EncryptedID;
                        } else {
                            url += "?CustId=" + customerBasic.EncryptedID;
                        }
                    }
                    intent.putExtra("url",url);
                    context.startActivity(intent);}
            });
        }
    }

    /**
     * Opens the shared helper, reads the links and closes it. On any exception it logs the error
     * and returns the list held at that point, which starts empty.
     */
    private ArrayList<MobileAppLink> getMobileAppLinks(String section, String page) {
        ArrayList<MobileAppLink> mobileAppLinks = new ArrayList<MobileAppLink>();
        try {
            ClubDBOpenHelper clubDBOpenHelper;
            clubDBOpenHelper = ClubDBOpenHelper.getInstance(getActivity());
            if (clubDBOpenHelper.open()) {
                mobileAppLinks = clubDBOpenHelper.GetMobileLinks(section, page);
                clubDBOpenHelper.close();
            }
        } catch (Exception ex) {
            Log.d("e", ex.getMessage());
        }
        return mobileAppLinks;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the INVISIBLE state set when a reservation row is tapped.
        linearlayout_reservation.setVisibility(View.VISIBLE);
        // Draws from the loaded data first. The service reply then reaches the receiver registered
        // below and triggers a redraw.
        loadAccountInformation();
        loadCurrentReservation();
        loadListeners();
        if (!registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter2);
            registered = true;
        }
        // A true result starts the refresh and shows the progress bar; the receiver hides it
        // again.
        if (com.garrorex.lib.Lib.WarnIfNoConnection()) {
            ServiceUtil.GetReservationsService(true);
            pBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            // A single unregister call removes the receiver from both filters.
            // LocalBroadcastManager keeps one shared instance, so the app context reaches the
            // registration made through the activity.
            LocalBroadcastManager.getInstance(App.AppContext()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Edits the loaded list in place and shows the remaining count in the total text view.
     */
    private void loadCurrentReservation() {
        if (upcomingReservations != null) {
            // Drop reservations whose start time has already passed
            for (int i = 0; i < upcomingReservations.size(); i++) {
                Calendar currentTime = Calendar.getInstance(Locale.getDefault());
                Date reservationTime = com.garrorex.lib.Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);
                if (currentTime.getTimeInMillis() > reservationTime.getTime()) {
                    upcomingReservations.remove(i);
                    // Steps back so the element that shifted into index i is checked too. With
                    // [past, past, future], index 0 is removed twice and the future entry is kept.
                    i--;
                }
            }

            // A new adapter is built on every call; the item click handler reads this field, so it
            // always uses the current list.
            adapter = new ReservationAdapter(getActivity(), upcomingReservations);
            mReservationListView.setAdapter(adapter);
            myImageViewText.setText(String.valueOf(upcomingReservations.size()));
        }
    }

    private void loadAccountInformation() {
        if (customerBasic != null) {
            // When either per-session price is positive, the session balance views are hidden.
            // Otherwise Total30MinSessions = 3 shows a bold, large "3" above "25-Minute Sessions",
            // and the 60-minute total is labeled "50-Minute Sessions".
            if (customerBasic.PerSessionPt25 > 0 || customerBasic.PerSessionPt50 > 0) {
                linearlayout_sessions.setVisibility(View.GONE);
                txtTotalSessions.setVisibility(View.GONE);
                mSessions25TextView.setVisibility(View.GONE);
                mSessions50TextView.setVisibility(View.GONE);
            } else {
                String message25 = "<b><big>" + String.valueOf(customerBasic.Total30MinSessions) + "</big></b><br>";
                message25 += "25-Minute<br>Sessions";
                mSessions25TextView.setText(Html.fromHtml(message25));
                String message50 = "<b><big>" + String.valueOf(customerBasic.Total60MinSessions) + "</big></b><br>";
                message50 += "50-Minute<br>Sessions";
                mSessions50TextView.setText(Html.fromHtml(message50));
            }

            // findViewById returns null when the inflated layout has no such id, so this check
            // prevents a crash.
            if (linearLayout_mastertrainer != null) {
                if (customerBasic.HasPremium) {
                    linearLayout_mastertrainer.setVisibility(View.VISIBLE);
                } else {
                    linearLayout_mastertrainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on every resume and broadcast. Setting a listener replaces the earlier one, so handlers
     * do not pile up.
     */
    private void loadListeners() {
        mReservePTButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Lets make sure there was a connection
                if (com.garrorex.lib.Lib.WarnIfNoConnection() && customerBasic != null) {
                    // Members without training get an explanatory dialog instead of the booking
                    // flow.
                    if (customerBasic.HasTraining) {
                        //Keep track of events that take place.
                        AnalyticsLib.TrackScreenEvent("Reserve_PT");
                        Intent intent = new Intent(getActivity(), PTReserveStepOneActivity.class);
                        ReservationFragment.this.startActivity(intent);
                    } else {
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        CustomDialogFragment fragment = CustomDialogFragment.newInstance("Your membership does not include personal training, contact your local club to have it added to your membership", "Personal Training Reservation");
                        fragment.show(manager, null);
                    }
                }
            }
        });

        mReservationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // INVISIBLE keeps the list's space while the detail is shown. If the container is
                // missing, the list stays hidden until the next onResume.
                linearlayout_reservation.setVisibility(View.INVISIBLE);
                UpcomingReservation upcomingReservation = adapter.getItem(position);
                FrameLayout frameLayout = getActivity().findViewById(R.id.PermissionsPrompt);
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.VISIBLE);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Looks up the detail fragment by its class-name tag and adds it only when
                    // none is attached, so repeated taps do not stack copies.
                    Fragment reservationUpcomingFragment = fm.findFragmentByTag(ReservationUpcomingFragment.class.getName());
                    if (reservationUpcomingFragment == null) {
                        reservationUpcomingFragment = ReservationUpcomingFragment.newInstance(upcomingReservation, 1);
                        fm.beginTransaction().add(R.id.PermissionsPrompt, reservationUpcomingFragment, ReservationUpcomingFragment.class.getName()).commit();
                    }
                }
            }
        });
    }

    /**
     * An inner class, so it can update the fragment's fields. A reservation broadcast reloads both
     * objects and redraws everything. A profile-pictures broadcast only hides the progress bar and
     * refreshes the existing rows.
     */
    public class ReservationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //This will handle the broadcast results that were sent from the reservation service.
            if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.RESERVATION2")) {
                customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");
                upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingReservations");
                loadAccountInformation();
                loadCurrentReservation();
                loadListeners();
                pBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Upcoming Reservations Updated.", Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equalsIgnoreCase("com.garrorex.garrorex.intent.PROFILE_PICTURES")) {
                pBar.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
