/*
 * Builds a date-sorted list of upcoming reservation reminders from two stored reservation lists
 * and shows it as a tappable list, or a "no reminders" text when it is empty. onCreate reads the
 * login state and calls init, which loads both lists, removes entries whose start time has passed,
 * and fills list. onCreateView then renders that list, so the reminders reflect the moment the
 * fragment was created rather than each resume. Tapping a row opens an activity chosen by the row
 * type and adds a ReservationUpcomingFragment for the matching reservation, which getReservation
 * finds in the already-pruned lists.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrorex.api.Lib;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.CTReservationActivity;
import com.garrorex.garrorex.reservation.ReservationActivity;
import com.garrorex.garrorex.reservation.ReservationUpcomingFragment;
import com.g2.lib.G2Repeater;
import com.garrorex.lib.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class HomepageRemindersF extends Fragment {

    /**
     * Reminder rows, filled only by init; type 1 rows come from upcomingPTReservations and type 2
     * rows from upcomingCTReservations.
     */
    ArrayList<HomepageReminderItem> list = new ArrayList<HomepageReminderItem>();
    Context context;
    private boolean loggedIn = false;
    /**
     * Hold only future entries after init runs, so getReservation searches the same entries that
     * produced the rows.
     */
    ArrayList<UpcomingReservation> upcomingPTReservations;
    ArrayList<UpcomingReservation> upcomingCTReservations;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loggedIn = new Lib().IsUserLoggedIn(context);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("krg", "HomepageRemindersF resumed");
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.homepage_reminders_widget, container, false);
        // Declared final so the click listener can read its adapter back when a row is tapped.
        final G2Repeater lvList = (G2Repeater) view.findViewById(R.id.lvList);
        TextView txtNoReminders = (TextView) view.findViewById(R.id.txtNoReminders);

        // An empty list hides the repeater, so no adapter or click listener is ever attached in
        // that case.
        if (list.size() == 0)
        {
            lvList.setVisibility(View.GONE);
            txtNoReminders.setVisibility(View.VISIBLE);
        }
        else {

            HomepageRemindersAdapter adapter = new HomepageRemindersAdapter(context, list);
            lvList.setClickable(true);
            lvList.setAdapter(adapter);
            lvList.setOnItemClickListener(new G2Repeater.OnItemClickListener() {
                @Override
                public void onItemClick(G2Repeater parent, View v, int position, long rowId) {
                    HomepageReminderItem chosen = ((HomepageRemindersAdapter) lvList.getAdapter()).get(position);

                    // Type 1 opens ReservationActivity, and every other type, in practice 2, opens
                    // CTReservationActivity.
                    if (chosen.type == 1) {
                        Intent intent = new Intent(context, ReservationActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CTReservationActivity.class);
                        context.startActivity(intent);
                    }

                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    // The tag check stops a second ReservationUpcomingFragment being stacked when
                    // a row is tapped again while one is still attached.
                    if (fm.findFragmentByTag(ReservationUpcomingFragment.class.getName()) == null) {
                        // getReservation returns null when no appointment id matches, so the new
                        // fragment can receive null.
                        Fragment fragment = ReservationUpcomingFragment.newInstance(getReservation(chosen.type, chosen.id),2);
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.add(R.id.PermissionsPrompt, fragment, ReservationUpcomingFragment.class.getName());
                        transaction.commit();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Searches linearly, in stored order, only the list that matches the type and returns the
     * first matching AppointmentID; a type other than 1 or 2 returns null at once. A list is never
     * searched while it is null, because rows of a type exist only when init loaded that list.
     */
    private UpcomingReservation getReservation(int type, int appointmentID)
    {
        if (type == 1) {
            for (int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation chosen = upcomingPTReservations.get(i);

                if (chosen.AppointmentID == appointmentID) {
                    return chosen;
                }
            }
        }
        if (type == 2) {
            for (int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation chosen = upcomingCTReservations.get(i);

                if (chosen.AppointmentID == appointmentID) {
                    return chosen;
                }
            }
        }

        return null;
    }

    private void init(){
        context = context;
        com.garrorex.lib.Util util = new com.garrorex.lib.Util();
        // The current time is read once, so every entry in both lists is compared against the same
        // instant.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        upcomingPTReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingReservations");
        if (upcomingPTReservations != null) {
            for (int i = 0; i < upcomingPTReservations.size(); i++) {
                UpcomingReservation chosen = upcomingPTReservations.get(i);
                Date startTime = com.garrorex.lib.Lib.ConvertStringToDate(chosen.StartDateTime);

                // An entry is dropped only when it started strictly before now; one starting at
                // exactly this millisecond is kept.
                if (calendar.getTimeInMillis() > startTime.getTime()){
                    upcomingPTReservations.remove(i);
                    // remove shifts the later elements left, so stepping back makes the loop visit
                    // the element that moved into slot i; removing index 1 of [a,b,c] moves c to
                    // index 1, and i-- followed by i++ checks it next.
                    i--;
                } else {
                    // The appointment id is kept on the row so a tap can find the full reservation
                    // again through getReservation.
                    list.add(new HomepageReminderItem(startTime, "PT with " + chosen.TrainerName, 1, chosen.AppointmentID));
                }
            }
        }

        upcomingCTReservations = (ArrayList<UpcomingReservation>) util.LoadObject(context, "upcomingCTReservations");
        if (upcomingCTReservations != null) {
            for (int i = 0; i < upcomingCTReservations.size(); i++) {
                UpcomingReservation chosen = upcomingCTReservations.get(i);
                Date startTime = com.garrorex.lib.Lib.ConvertStringToDate(chosen.StartDateTime);

                if (calendar.getTimeInMillis() > startTime.getTime()){
                    upcomingCTReservations.remove(i);
                    i--;
                } else {
                    list.add(new HomepageReminderItem(startTime, "RB at " + chosen.ClubDescription, 2, chosen.AppointmentID));
                }
            }
        }


        // Sorts ascending by start time; comparing the long values directly avoids the int
        // overflow that subtracting them could cause. Collections.sort is stable and PT rows are
        // added first, so a PT row stays ahead of a CT row with the same start time.
        Collections.sort(list, new Comparator<HomepageReminderItem>() {
            @Override
            public int compare(HomepageReminderItem c1, HomepageReminderItem c2) {
                if (c1.date.getTime() < c2.date.getTime()) return -1;
                else if (c1.date.getTime() > c2.date.getTime()) return 1;
                else return 0;
            }
        });


    }




}
