/*
 * Runs the first step of booking a personal-training session: the user picks a club, then either a
 * date or a trainer, and the choice opens PTReserveStepTwoActivity. The club comes from the object
 * saved under "RESERVER_PTCLUB", or else from the customer's home club in the local club database.
 * The trainer cards are built from a ClubPTSchedule cached under "Reservation_PTSchedule". When
 * that cache is missing, belongs to another club, has expired or carries an error, the schedule
 * service is started, and ReservationScheduleReceiver rebuilds the cards when its local broadcast
 * arrives. Closure records saved under "fileClubClosures" decide whether the session controls are
 * swapped for a closure notice. onResume registers the receiver and refreshes the screen, and
 * onPause unregisters it.
 */
package com.garrorex.garrorex.reservation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.garrorex.api.ClubClosure;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class PTReserveStepOneFragment extends Fragment {

    /**
     * Holds this fragment so anonymous listener classes, where this means the listener, can pass
     * it as the lifecycle owner for fragment result listeners.
     */
    PTReserveStepOneFragment thisFragment;

    private Club club;
    private Day day;
    private TrainerBioWithPhoto profile;
    /**
     * Current time at the selected club; the date picker receives it as its starting point.
     */
    private Calendar clubTime;
    private Button mClubTextView, mDateTextView, mTrainerTextView;
    private LinearLayout mTrainerLinearLayout, mClubLinearLayout, mTrainerListLinearLayout, mDateLinearLayout;
    private HorizontalScrollView trainerScrollView;
    LinearLayout linearLayout_SelectSession;
    ProgressBar pBar;
    TextView textView_message;
    ClubClosure cl;
    private IntentFilter filter;
    /**
     * Static, so one flag is shared by every instance of this fragment; it stops the receiver
     * being registered twice or unregistered when it is not registered.
     */
    private static boolean registered = false;
    private BroadcastReceiver receiver;
    private Util util;
    /**
     * Set by the club picker callback, which has already refreshed the screen, so the following
     * onResume skips a second refresh and only clears the flag.
     */
    private boolean onActivityResultInvoked = false;
    ActivityResultLauncher<Intent> startForResult;

    private static final String LOADING_TRAINERS_MESSAGE = "Loading Trainers...";
    private static final String NO_TRAINE_MESSAGE = "No available training sessions at this club for the next two weeks.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisFragment = this;
        util = new Util();
        // With no saved reservation club, the customer's home club is looked up instead; if the
        // database finds none, club stays null and onResume shows "Select a Club".
        club = (Club) util.LoadObject(getActivity(), "RESERVER_PTCLUB");
        if (club == null) {
            CustomerBasic cb = (CustomerBasic)util.LoadObject(getActivity(), "CustomerBasic");
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(App.AppContext());
            dbh.open();
            // The customer record holds the club id as a number, while the database lookup takes a
            // string.
            club = dbh.getClubByClubID(String.valueOf(cb.ClubID));
            clubTime = dbh.CurrentTimeAtClub(cb.ClubID);
            dbh.close();
        } else {
            GetClubTime();
        }
        receiver = new ReservationScheduleReceiver();
        // The receiver only gets broadcasts sent with this exact action.
        String filterString = "com.garrorex.garrorex.ReserveScheduleService";
        filter = new IntentFilter(filterString);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Keeps club, day, profile and clubTime in this same instance across configuration
        // changes.
        setRetainInstance(true);

        startForResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled or failed pick leaves the current club and its selections
                        // untouched.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            onActivityResultInvoked = true;
                            if (data != null) {
                                AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectClub");
                                club = (Club)data.getSerializableExtra("selectedClub");
                                GetClubTime();
                                // The chosen date and trainer belonged to the previous club, so
                                // both are cleared.
                                day = null;
                                profile = null;
                                String clubString = "<b>" + club.getDescription() + "</b><br>";
                                mClubTextView.setText(Html.fromHtml(clubString + club.getAddress()));
                                getOrShowData();
                                GetClubClosures();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing while club is null, so clubTime keeps its earlier value.
     */
    private void GetClubTime(){
        if (club != null) {
            ClubDBOpenHelper dbh = ClubDBOpenHelper.getInstance(App.AppContext());
            dbh.open();
            clubTime = dbh.CurrentTimeAtClub(club.getClubId());
            dbh.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reservation_fragment_ptstep1, container, false);

        mClubTextView = (Button) v.findViewById(R.id.textView_club);
        mDateTextView = (Button) v.findViewById(R.id.textView_date);
        mTrainerTextView = (Button) v.findViewById(R.id.textView_trainer);
        mTrainerListLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_trainerList);
        trainerScrollView = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollView_trainers);
        textView_message = (TextView) v.findViewById(R.id.textView_message);
        linearLayout_SelectSession = (LinearLayout) v.findViewById(R.id.linearLayout_SelectSession);
        pBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!registered) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            registered = true;
        }

        if(onActivityResultInvoked){
            onActivityResultInvoked = false;
        } else {
            if (club != null) {
                String clubString = "<b>" + club.getDescription() + "</b><br>";
                mClubTextView.setText(Html.fromHtml(clubString + club.getAddress()));
                getOrShowData();
                GetClubClosures();
            } else {
                mClubTextView.setText(Html.fromHtml("<b>Select a Club</b>"));
            }
        }
        // Runs on every resume; each setOnClickListener call replaces the previous listener, so
        // listeners do not pile up.
        loadListeners();
    }

    /**
     * Uses the cached schedule only if its clubID equals the selected club id parsed as an int, it
     * has not expired and its error message is empty. For example, a cache for club 12 while club
     * "15" is selected triggers a new request. The list is hidden first; loadTrainers shows it
     * again only when there are trainers.
     */
    private void getOrShowData(){
        ClubPTSchedule ptSchedule = (ClubPTSchedule)new Util().LoadObject(getActivity(), "Reservation_PTSchedule");
        if (ptSchedule == null) {
            Log.d("krg", "getOrShowData: getTrainerSchedule: ptSchedule is null");
            getTrainerSchedule();
        } else {
            trainerScrollView.setVisibility(View.GONE);
            mTrainerListLinearLayout.setVisibility(View.GONE);
            if (ptSchedule.clubID == Integer.parseInt(club.getClubId()) && !ptSchedule.isExpired() && ptSchedule.errorMessage.length() <= 0) {
                Log.d("krg", "getOrShowData: loadTrainers");
                loadTrainers(getActivity());
            } else {
                Log.d("krg", "getOrShowData: getTrainerSchedule");
                getTrainerSchedule();
            }
        }
    }

    /**
     * The text is cleared so the loading hint shows, and the progress bar stays up until
     * ReservationScheduleReceiver hides it.
     */
    private void getTrainerSchedule(){
        mTrainerListLinearLayout.removeAllViews();
        mTrainerTextView.setVisibility(View.VISIBLE);
        mTrainerTextView.setText("");
        mTrainerTextView.setHint(LOADING_TRAINERS_MESSAGE);
        pBar.setVisibility(View.VISIBLE);
        ServiceUtil.ReserveScheduleService(true, club.getClubId());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Matches the registration in onResume, so no broadcast reaches this fragment while it is
        // paused.
        if (registered) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            registered = false;
        }
    }

    private void loadListeners() {

        mClubTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchClub");
                Intent i = new Intent(getActivity(), FindClubActivity.class);
                // The picked club comes back through the startForResult callback set up in
                // onCreate.
                startForResult.launch(i);
            }
        });

        mDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (club == null) {
                    Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        AnalyticsLib.TrackScreenEvent("Reserve_PT_SearchDate");
                        final String DATE_KEY = "date_key";
                        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(0,clubTime);

                        FragmentManager fm = getChildFragmentManager();
                        // Listens on the child fragment manager for results set under DATE_KEY;
                        // passing thisFragment ties the listener to this fragment's lifecycle.
                        fm.setFragmentResultListener(DATE_KEY, thisFragment, new FragmentResultListener() {
                            @Override
                            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                                // A result bundle without the date entry is ignored, so no screen
                                // is opened.
                                if (bundle.containsKey(DATE_KEY)) {
                                    day = (Day) bundle.getSerializable(DATE_KEY);
                                    profile = null;
                                    mDateTextView.setText(day.displayDate);

                                    // Saving the club lets onCreate restore it the next time this
                                    // step is created.
                                    util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);
                                    AnalyticsLib.TrackScreenEvent("Reserve_PT_Select Date");
                                    Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
                                    i.putExtra("selectedClub", club);
                                    i.putExtra("daySelected", day);

                                    startActivity(i);
                                }
                            }
                        });
                        dialog.show(fm, DATE_KEY);

                    } catch (Exception ex) {
                        // Any failure while building or showing the picker is only logged; the
                        // screen stays as it was.
                        Log.d("date picker",ex.getMessage());
                    }
                }
            }

        });

        mTrainerTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (club == null) {
                    Toast.makeText(getActivity(), "Please select a club first.", Toast.LENGTH_LONG).show();
                } else {
                    // Reuses the cache-or-request logic, so tapping the trainer button retries a
                    // failed or stale load.
                    getOrShowData();
                }
            }
        });
    }

    /**
     * Ignores the intent's contents; it assumes the service has refreshed the cached schedule and
     * reads it back through loadTrainers.
     */
    public class ReservationScheduleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pBar.setVisibility(View.GONE);
            mTrainerTextView.setHint("Select a Trainer");
            loadTrainers(context);
        }
    }

    /**
     * Rebuilds the trainer cards only when the cached schedule is for the current club and has not
     * expired: one card per trainer, or the no-sessions message when the list is null or empty. A
     * non-empty error message is shown last, whatever the club check found, and replaces any
     * earlier text. With no cached schedule nothing is shown, and the trainer button stays hidden.
     */
    private void loadTrainers(final Context context) {
        final Util util = new Util();
        mTrainerTextView.setVisibility(View.GONE);
        ClubPTSchedule ptSchedule = (ClubPTSchedule)util.LoadObject(context, "Reservation_PTSchedule");

        if (ptSchedule != null) {

            if (ptSchedule.clubID == Integer.parseInt(club.getClubId()) && !ptSchedule.isExpired()) {
                mTrainerListLinearLayout.removeAllViews();
                if (ptSchedule.schedule != null) {
                    if (ptSchedule.schedule.size() > 0) {
                        mTrainerListLinearLayout.setVisibility(View.VISIBLE);
                        trainerScrollView.setVisibility(View.VISIBLE);
                        for (final TrainerBioWithPhoto tp : ptSchedule.schedule) {
                            LayoutInflater layoutInflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View newView = layoutInflater.inflate(R.layout.reservation_fragment_trainer, null);
                            LinearLayout linearLayout_trainerProfile = (LinearLayout) newView
                                    .findViewById(R.id.linearLayout_trainerProfile);
                            ImageView imageView_trainerPicture = (ImageView) newView
                                    .findViewById(R.id.imageView_trainerPicture);
                            TextView textView_trainerName = (TextView) newView.findViewById(R.id.textView_trainerName);
                            TextView textView_trainerTitle = (TextView) newView.findViewById(R.id.textView_trainerTitle);

                            loadBitmap(tp, imageView_trainerPicture);
                            textView_trainerName.setText(Html.fromHtml("<b>" + tp.Name + "</b>"));
                            textView_trainerTitle.setText(tp.Title);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The margin is the all_padding dimension, as getDimension returns it,
                            // scaled by the display density and cut to an int. For example, a
                            // value of 16 at density 2 gives 32 pixels.
                            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
                                    .getDimension(R.dimen.all_padding), context.getResources().getDisplayMetrics());
                            // Right and bottom margins only, spacing the cards from each other
                            // along the horizontal row.
                            params.setMargins(0, 0, pad, pad);

                            linearLayout_trainerProfile.setLayoutParams(params);

                            newView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // This is the request key for the listener; the dialog's
                                    // bundle carries the trainer under the separate entry
                                    // "trainer_key".
                                    final String TRAINER_KEY = "trainer_request";

                                    PTReserveDialogFragment dialog = PTReserveDialogFragment.newInstance(tp);

                                    FragmentManager fm = getChildFragmentManager();
                                    fm.setFragmentResultListener(TRAINER_KEY, thisFragment, new FragmentResultListener() {
                                        @Override
                                        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                                            if (bundle.containsKey("trainer_key")) {
                                                profile = (TrainerBioWithPhoto) bundle.getSerializable("trainer_key");
                                                // Choosing a trainer clears any chosen date, and the
                                                // date button switches to a prompt for searching by
                                                // date instead.
                                                day = null;
                                                mDateTextView.setText("Trainer Selected. Click to search by date");
                                                util.SaveObject(getActivity(), "RESERVER_PTCLUB", club);

                                                Intent i = new Intent(getActivity(), PTReserveStepTwoActivity.class);
                                                i.putExtra("selectedClub", club);
                                                i.putExtra("trainerSelected", profile);

                                                startActivity(i);
                                            }
                                        }
                                    });
                                    dialog.show(fm, TRAINER_KEY);

                                }
                            });

                            // Cards are added in schedule order, after the list was cleared above,
                            // so repeat loads do not duplicate them.
                            mTrainerListLinearLayout.addView(newView);
                        }
                    } else {
                        mTrainerTextView.setVisibility(View.VISIBLE);
                        mTrainerTextView.setText(NO_TRAINE_MESSAGE);
                    }
                } else {
                    mTrainerTextView.setVisibility(View.VISIBLE);
                    mTrainerTextView.setText(NO_TRAINE_MESSAGE);
                }
            }

            if (ptSchedule.errorMessage.length() > 0) {
                mTrainerTextView.setVisibility(View.VISIBLE);
                mTrainerTextView.setText(ptSchedule.errorMessage);
            }
        }
    }

    /**
     * Shows the trainer's cropped photo, or a cropped placeholder when the bio has no photo.
     */
    private void loadBitmap(TrainerBioWithPhoto TrainerBio, ImageView imageView) {

        if (TrainerBio.Photo != null) {
            imageView.setImageBitmap(Lib.getCroppedBitmap(getActivity(), TrainerBio.Photo));
        } else {
            imageView.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
        }
    }

    /**
     * Takes the first closure record whose ClubID matches the selected club. With no match, or no
     * saved closures, the session controls are shown and the notice is hidden.
     */
    private void GetClubClosures(){
        ArrayList<ClubClosure> closures = (ArrayList<ClubClosure>) new Util().LoadObject(App.AppContext(), "fileClubClosures");
        cl = null;
        if (closures != null && closures.size() > 0){
            for (ClubClosure c : closures) {
                if (club != null && (Integer.valueOf(club.getClubId()) == c.ClubID)) {
                    cl = c;
                    break;
                }
            }
        }
        if (cl == null) {
            linearLayout_SelectSession.setVisibility(View.VISIBLE);
            textView_message.setVisibility(View.GONE);
        } else {
            Calendar today = Calendar.getInstance();
            Calendar closureDate = Calendar.getInstance();
            // Locale.US makes the AM/PM marker parse the same on any device locale; a string that
            // does not match this pattern goes to the catch below.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
            try {
                Date startDate = sdf.parse(cl.StartDate);
                Date endDate = sdf.parse(cl.EndDate);
                long startTicks = startDate.getTime();
                long endTicks = endDate.getTime();
                // cld is the end date's year, month, day, 12-hour hour, minute and second copied
                // onto a calendar reset to the epoch, so milliseconds are dropped.
                today.setTime(endDate);
                closureDate.setTimeInMillis(0);
                closureDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
                closureDate.set(Calendar.MONTH, today.get(Calendar.MONTH));
                closureDate.set(Calendar.DATE, today.get(Calendar.DATE));
                closureDate.set(Calendar.HOUR, today.get(Calendar.HOUR));
                closureDate.set(Calendar.MINUTE, today.get(Calendar.MINUTE));
                closureDate.set(Calendar.SECOND, today.get(Calendar.SECOND));
                long cld = closureDate.getTime().getTime();

                Date currentDate = new Date();
                long currentDateInTicks = currentDate.getTime();
                today.setTime(currentDate);
                // cl2 is the date 14 days from now, with hour, minute and second set to zero; it
                // is the limit of the two-week booking window.
                today.add(Calendar.DATE, 14); // current date + 14 days
                today.set(Calendar.HOUR, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                closureDate.setTimeInMillis(0);
                closureDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
                closureDate.set(Calendar.MONTH, today.get(Calendar.MONTH));
                closureDate.set(Calendar.DATE, today.get(Calendar.DATE));
                closureDate.set(Calendar.HOUR, 0);
                closureDate.set(Calendar.MINUTE, 0);
                closureDate.set(Calendar.SECOND, 0);
                Date clDate14 = closureDate.getTime();
                long cl2 = clDate14.getTime();

                // The notice replaces the controls only when the closure has already started and
                // either runs to or past the 14-day limit or has no known end (TBDFlag). For
                // example, a closure that started yesterday and ends in 20 days hides the
                // controls; one that ends in 5 days leaves them visible.
                if (startTicks <= currentDateInTicks && (cld >= cl2 || cl.TBDFlag)) {
                    linearLayout_SelectSession.setVisibility(View.GONE);
                    textView_message.setVisibility(View.VISIBLE);
                    today.setTime(endDate);
                    SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy");
                    // Parsing with a date-only pattern reads just the leading date and ignores the
                    // time. The two values are equal only when the end time is midnight ("12:00
                    // AM"), and then the notice shows the date alone; otherwise it shows the full
                    // end string.
                    Date fdate = formatter2.parse(cl.EndDate);
                    String sEndDate = cl.EndDate;
                    if (endDate.getTime() == fdate.getTime()) sEndDate = formatter2.format(fdate);
                    String msgNote = "Club is temporarily closed for " + cl.Reason + " until " + sEndDate + ".\n Thank you for your patience";
                    if (cl.TBDFlag)
                        msgNote = "Club temporarily closed due to " + cl.Reason + " from " + cl.StartDate + ". Opening date to be determined.\n Thank you for your patience";
                    textView_message.setText(msgNote);
                } else {
                    linearLayout_SelectSession.setVisibility(View.VISIBLE);
                    textView_message.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // A parse failure is only logged, and the layout keeps whatever visibility it had
                // before.
                Log.d("dATE", ex.getMessage());
            }
        }
    }
}
