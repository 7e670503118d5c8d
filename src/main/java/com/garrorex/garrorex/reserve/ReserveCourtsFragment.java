/*
 * Shows the member's upcoming court reservations and starts a new court booking by choosing a club
 * and then a day. onCreate loads the stored customer and club, works out the club's local time and
 * registers the club-picker result. The club button opens FindClubActivity, whose result replaces
 * the shared club field. The date button opens a date picker whose result launches
 * CTReservationActivity. The reservation list is rebuilt from the stored "upcomingCTReservations"
 * list on each onResume and whenever ReserveCourtService broadcasts ACTION_RESP, and the receiver
 * is registered only between onResume and onPause.
 */
package com.garrorex.garrorex.reserve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.CustomDialogFragment;
import com.garrorex.garrorex.reservation.DatePickerDialogFragment;
import com.garrorex.garrorex.reservation.Day;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ReserveCourtService;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Courts landing, used as the Courts tab of the reserve screen and by CTReservationActivity. It
 * lists the member's upcoming court reservations and starts a booking: a club, then a day, which
 * opens CTReservationActivity with that day's open courts.
 */
public class ReserveCourtsFragment extends Fragment {

    /**
     * Helper for reading and writing keyed stored objects. It is used here for the customer, the
     * last court club and the cached reservation list.
     */
    private Util util;
    private Club club;
    /**
     * The current time at the selected club, read from the club database. It stays null until a
     * club is known, and selectDate then falls back to the device clock.
     */
    private Calendar clubTime;
    private CustomerBasic customerBasic;
    /**
     * The same list object is handed to the adapter, so the filtered list and the rows always
     * match until the next loadReservations.
     */
    private ArrayList<UpcomingReservation> upcomingReservations;
    private CourtReservationAdapter adapter;

    private LinearLayout linearLayout_courts;
    private Button btnClub;
    private Button btnDate;
    private ListView lvReservations;
    private TextView txtNoReservations;

    private BroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Guards the register and unregister calls so that each onResume/onPause pair adds and removes
     * the receiver only once.
     */
    private boolean registered = false;
    /**
     * Must be created in onCreate: AndroidX requires registerForActivityResult to be called before
     * the fragment is started.
     */
    ActivityResultLauncher<Intent> startForResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util();
        // customerBasic can be null. Then the home-club fallback below is skipped, and the
        // HasCourts check on the date button is skipped too.
        customerBasic = (CustomerBasic) util.LoadObject(getActivity(), "CustomerBasic");

        // The club of the last court search, else the member's home club.
        club = (Club) util.LoadObject(getActivity(), "RESERVER_CTCLUB");
        if (club == null && customerBasic != null) {
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(App.AppContext());
            dbh.open();
            club = dbh.getClubByClubID(String.valueOf(customerBasic.ClubID));
            dbh.close();
        }
        // Runs only after the club is settled, because it reads club. With no club it leaves
        // clubTime null.
        GetClubTime();

        // Filter and receiver are built once here and reused by every onResume.
        filter = new IntentFilter(ReserveCourtService.ACTION_RESP);
        receiver = new CourtReservationsReceiver();

        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled pick, or one without data, keeps the current club.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            Club selected = (Club) result.getData().getSerializableExtra("selectedClub");
                            if (selected != null) {
                                AnalyticsLib.TrackScreenEvent("Reserve_Court_SelectClub");
                                club = selected;
                                // Order matters: clubTime is recomputed for the new club before it
                                // is saved as the last court club, and before the button is
                                // relabelled.
                                GetClubTime();
                                util.SaveObject(getActivity(), "RESERVER_CTCLUB", club);
                                showClub();
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the previous clubTime when club is null, rather than clearing it.
     */
    private void GetClubTime() {
        if (club != null) {
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(App.AppContext());
            dbh.open();
            clubTime = dbh.CurrentTimeAtClub(club.getClubId());
            dbh.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reserve_courts, container, false);

        linearLayout_courts = (LinearLayout) v.findViewById(R.id.linearLayout_courts);
        btnClub = (Button) v.findViewById(R.id.button_club);
        btnDate = (Button) v.findViewById(R.id.button_date);
        lvReservations = (ListView) v.findViewById(R.id.listView_reservations);
        txtNoReservations = (TextView) v.findViewById(R.id.textView_noReservations);

        btnClub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLib.TrackScreenEvent("Reserve_Court_SearchClub");
                startForResult.launch(new Intent(getActivity(), FindClubActivity.class));
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: no club gives a toast, a membership without courts
                // gives a dialog, and the picker opens only when Lib.WarnIfNoConnection returns
                // true.
                if (club == null) {
                    Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
                } else if (customerBasic != null && !customerBasic.HasCourts) {
                    CustomDialogFragment.newInstance("Your membership does not include court reservations, contact your local club to have it added to your membership", "Court Reservation")
                            .show(getActivity().getSupportFragmentManager(), null);
                } else if (Lib.WarnIfNoConnection()) {
                    selectDate();
                }
            }
        });

        lvReservations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail container belongs to the host activity. In an activity without
                // R.id.PermissionsPrompt the tap does nothing.
                FrameLayout frameLayout = getActivity().findViewById(R.id.PermissionsPrompt);
                if (frameLayout != null) {
                    // hidden while the reservation detail covers it; onResume shows it again
                    linearLayout_courts.setVisibility(View.INVISIBLE);
                    frameLayout.setVisibility(View.VISIBLE);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // The tag lookup stops repeated taps from stacking a second detail fragment on
                    // the first.
                    if (fm.findFragmentByTag(ReservationUpcomingFragment.class.getName()) == null) {
                        // The position indexes the filtered list held by the current adapter, not
                        // the stored list.
                        Fragment detail = ReservationUpcomingFragment.newInstance(adapter.getItem(position), 2);
                        fm.beginTransaction().add(R.id.PermissionsPrompt, detail, ReservationUpcomingFragment.class.getName()).commit();
                    }
                }
            }
        });

        return v;
    }

    private void selectDate() {
        AnalyticsLib.TrackScreenEvent("Reserve_Court_SearchDate");
        // With no club time, the picker starts from the device's current time.
        if (clubTime == null)
            clubTime = Calendar.getInstance();
        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(0, clubTime);
        FragmentManager fm = getChildFragmentManager();
        // The listener is scoped to this fragment's lifecycle and replaces any earlier listener
        // for DATE_KEY, so repeated taps don't launch the activity twice. The same key is used as
        // the dialog tag below.
        fm.setFragmentResultListener(DatePickerDialogFragment.DATE_KEY, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                Day day = (Day) bundle.getSerializable(DatePickerDialogFragment.DATE_KEY);
                if (day != null) {
                    // Saved again here so that a club taken from the home-club fallback is also
                    // remembered as the last court club.
                    util.SaveObject(getActivity(), "RESERVER_CTCLUB", club);
                    Intent i = new Intent(getActivity(), CTReservationActivity.class);
                    i.putExtra("selectedClub", club);
                    i.putExtra("daySelected", day);
                    startActivity(i);
                }
            }
        });
        dialog.show(fm, DatePickerDialogFragment.DATE_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings back the panel hidden when a reservation row opened its detail.
        linearLayout_courts.setVisibility(View.VISIBLE);
        if (!registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            registered = true;
        }
        showClub();
        // The list is rebuilt before the service is asked to refresh, so stored data shows at once
        // and a later broadcast reloads it.
        loadReservations();
        // the service broadcasts only when the court list changed
        ServiceUtil.ReserveCourtService(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    private void showClub() {
        if (club != null) {
            // Club name in bold with the address on the next line.
            btnClub.setText(Html.fromHtml("<b>" + club.getDescription() + "</b><br>" + club.getAddress()));
        } else {
            btnClub.setText(Html.fromHtml("<b>Select a Club</b>"));
        }
    }

    /**
     * Shows the saved court reservations that have not started yet. Waitlist entries (no
     * appointment id) are left out: they have no court to change or cancel here.
     */
    private void loadReservations() {
        // Unchecked cast of the stored list. When nothing has been stored yet, an empty list is
        // used so the empty-state text shows.
        upcomingReservations = (ArrayList<UpcomingReservation>) util.LoadObject(getActivity(), "upcomingCTReservations");
        if (upcomingReservations == null)
            upcomingReservations = new ArrayList<UpcomingReservation>();

        // The comparison uses the device clock, not clubTime.
        long now = Calendar.getInstance().getTimeInMillis();
        // Removes in place. The i-- makes the element that shifts into slot i be checked next; for
        // [past, past, future], both past entries go and the future one stays. An entry whose
        // start can't be parsed is kept unless its AppointmentID is 0.
        for (int i = 0; i < upcomingReservations.size(); i++) {
            Date start = Lib.ConvertStringToDate(upcomingReservations.get(i).StartDateTime);
            if ((start != null && start.getTime() < now) || upcomingReservations.get(i).AppointmentID == 0) {
                upcomingReservations.remove(i);
                i--;
            }
        }

        // A fresh adapter on every load keeps the field that onItemClick reads in step with the
        // list shown.
        adapter = new CourtReservationAdapter(getActivity(), upcomingReservations);
        lvReservations.setAdapter(adapter);
        // The empty-state text shows only when nothing survives the filter.
        txtNoReservations.setVisibility(upcomingReservations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner, non-static class, so it can call loadReservations on this fragment. It ignores any
     * other action.
     */
    public class CourtReservationsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ReserveCourtService.ACTION_RESP.equals(intent.getAction())) {
                loadReservations();
            }
        }
    }

    /**
     * getCount and getItem are overridden to read the list given to the constructor. The layout id
     * is passed to super but rows are inflated in getView.
     */
    private static class CourtReservationAdapter extends ArrayAdapter<UpcomingReservation> {
        private Context mContext;
        private ArrayList<UpcomingReservation> reservations;

        CourtReservationAdapter(Context context, ArrayList<UpcomingReservation> reservations) {
            super(context, R.layout.reservation_adapter_training, reservations);
            mContext = context;
            this.reservations = reservations;
        }

        @Override
        public int getCount() {
            return reservations.size();
        }

        @Override
        public UpcomingReservation getItem(int position) {
            return reservations.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one. The views are looked up again on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_adapter_training, parent, false);
            }
            UpcomingReservation obj = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
            TextView date = (TextView) convertView.findViewById(R.id.textView_date);
            TextView time = (TextView) convertView.findViewById(R.id.textView_time);
            TextView court = (TextView) convertView.findViewById(R.id.textView_trainerCourt);

            icon.setImageResource(R.drawable.amen_rballcourt);
            String dayName = "";
            Date start = Lib.ConvertStringToDate(obj.StartDateTime);
            // English weekday prefix, e.g. "Monday : ". It is left empty when StartDateTime can't
            // be parsed.
            if (start != null)
                dayName = new SimpleDateFormat("EEEE", Locale.US).format(start) + " : ";
            date.setText(Html.fromHtml("<b>" + dayName + Lib.FormatDateString(obj.StartDateTime) + "</b>"));
            time.setText(Html.fromHtml("<b>" + Lib.FormatTimeString(obj.StartDateTime) + " to " + Lib.FormatTimeString(obj.EndDateTime) + "</b>"));
            // Court name, then club name, e.g. "Court 3 - Downtown".
            court.setText(obj.AmenityDescription + " - " + obj.ClubDescription);
            return convertView;
        }
    }
}
