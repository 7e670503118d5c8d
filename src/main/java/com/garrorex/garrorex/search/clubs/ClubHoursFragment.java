/*
 * Lists a club's hours from the club database. newInstance stores the club id in the arguments and
 * onCreate reads it back. onCreateView then shows the club name and holiday hours when the club is
 * found, and adds one TextView per ClubHours day to llClubHours.
 */
package com.garrorex.garrorex.search.clubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubHours;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * A club's opening hours for each weekday, with Kids Klub and other hour types, and the holiday
 * hours of the coming days.
 */
public class ClubHoursFragment extends Fragment {

    String clubID;

    /**
     * The id travels in the arguments under "selectedClub", so it survives recreation of the
     * fragment.
     */
    public static ClubHoursFragment newInstance(String clubID) {
        Bundle args = new Bundle();
        args.putString("selectedClub", clubID);
        ClubHoursFragment fragment = new ClubHoursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubID = getArguments().getString("selectedClub");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.club_hours_fragment, container, false);
        TextView tvClub = view.findViewById(R.id.tvClubHoursClub);
        TextView tvHoliday = view.findViewById(R.id.tvClubHolidayHours);
        LinearLayout llHours = view.findViewById(R.id.llClubHours);
        TextView tvNoHours = view.findViewById(R.id.tvNoClubHours);

        ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDb.open();
        Club club = clubDb.getClubByClubID(clubID);
        ArrayList<ClubHours> hours = clubDb.getClubHours(clubID);
        String holidayHours = "";
        // Holiday hours need the club's country code, so they are looked up only when the club
        // exists. A failing lookup leaves the string empty, and the holiday text is hidden.
        if (club != null) {
            tvClub.setText(club.getDescription());
            try {
                holidayHours = clubDb.getClubHolidayHours(club.getCountryCode(), clubID);
            } catch (Exception ex) {
            }
        }
        if (holidayHours != null && holidayHours.length() > 0) {
            tvHoliday.setText(holidayHours);
        } else {
            tvHoliday.setVisibility(View.GONE);
        }

        // With no hours rows, the no-hours message is made visible and the loop below adds
        // nothing.
        if (hours.size() == 0) {
            tvNoHours.setVisibility(View.VISIBLE);
        }
        for (ClubHours day : hours) {
            TextView tvDay = new TextView(getActivity());
            StringBuilder sb = new StringBuilder();
            // For example, day "Mon", hours "6am-10pm", Kids Klub "9am-1pm" and an extra entry
            // ["Pool", "7am-9pm"] give "Mon  6am-10pm", then "    Kids Klub: 9am-1pm" and "
            // Pool: 7am-9pm" on indented lines. Each extra entry needs its label at index 0 and
            // its hours at index 1.
            sb.append(day.day).append("  ").append(day.hours);
            if (day.kidsKlub.length() > 0)
                sb.append("\n    Kids Klub: ").append(day.kidsKlub);
            for (ArrayList<String> extra : day.extraHours) {
                sb.append("\n    ").append(extra.get(0)).append(": ").append(extra.get(1));
            }
            tvDay.setText(sb.toString());
            tvDay.setPadding(0, 8, 0, 8);
            llHours.addView(tvDay);
        }
        return view;
    }
}
