/*
 * Lists the member's class reservation passes from the saved ReservationPasses store, keeping only
 * class-type entries, and rebuilds that store from the server each time the screen resumes.
 * onResume draws the saved passes first, then RefreshPasses downloads the reservations in the
 * background, rewrites and saves the store, and asks the widget to refresh. On success
 * onPostExecute redraws the list from the new store. The passes field is shared by ShowPasses,
 * which replaces it, and by the click handler, which indexes it by list position; each row looks
 * up its class and club in the local club database.
 */
package com.garrorex.garrorex.search.findclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.App;
import com.BaseNonFragmentActivity;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.Lib;
import com.garrorex.app.AerobicClass;
import com.garrorex.app.ClassInfo;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationPass;
import com.garrorex.app.ReservationPasses;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.widgets.LAFWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The member's class reservation passes. The saved passes show at once and are rebuilt from the
 * server's future class reservations; a pass opens its class.
 */
public class ReservationPassListActivity extends BaseNonFragmentActivity {

    ListView lvPasses;
    TextView tvNoPasses;
    ProgressBar pBar;
    /**
     * Replaced by ShowPasses with a new list that also becomes the adapter's backing list, so a
     * clicked position and the row shown there refer to the same pass.
     */
    ArrayList<ReservationPass> passes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_pass_list);

        lvPasses = findViewById(R.id.lvReservationPasses);
        tvNoPasses = findViewById(R.id.tvNoReservationPasses);
        pBar = findViewById(R.id.pbReservationPasses);

        lvPasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReservationPass pass = passes.get(position);
                ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
                clubDb.open();
                // The pass id is looked up as a class schedule ID; when the local club database
                // has no match, the tap does nothing.
                AerobicClass ac = clubDb.getClassScheduleByClassScheduleID(pass.id);
                if (ac != null) {
                    Intent i = new Intent(ReservationPassListActivity.this, FindClassDescriptionActivity.class);
                    i.putExtra("classDetail", ac);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved passes are shown first so the list is filled before the download finishes; the
        // download runs again on every resume.
        ShowPasses();
        new RefreshPasses().execute();
    }

    /**
     * Rebuilds passes from the saved store, keeping only TYPE_CLASS entries, then sets a fresh
     * adapter and shows the empty message when no entries remain.
     */
    private void ShowPasses() {
        ReservationPasses reservationPasses = new ReservationPasses();
        passes = new ArrayList<>();
        for (int i = 0; i < reservationPasses.size(); i++) {
            if (reservationPasses.get(i).type == ReservationPass.TYPE_CLASS)
                passes.add(reservationPasses.get(i));
        }
        lvPasses.setAdapter(new PassAdapter(passes));
        tvNoPasses.setVisibility(passes.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the saved passes with the server's future class reservations.
     */
    private class RefreshPasses extends G2AsyncTask<Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<ClassReservation> list = new Lib().GetClassReservations(App.AppContext());
            // A null list means the download failed: the saved passes stay as they are and the
            // list is not redrawn. An empty list instead clears the store.
            if (list == null)
                return false;
            ReservationPasses reservationPasses = new ReservationPasses();
            // The store is cleared before adding, so after Save it holds only what this download
            // returned.
            reservationPasses.removeAll();
            for (ClassReservation clsRes : list) {
                // Waitlist entries are not reservations.
                if (clsRes.ClassReservationID == 0 || clsRes.ReserveClubDate == null)
                    continue;
                // The reservation date goes through GetUTCDateFromLong and is kept as epoch
                // milliseconds, which the row later formats as the class time.
                long rDate = com.garrorex.lib.Lib.GetUTCDateFromLong(clsRes.ReserveClubDate.getTime()).getTime();
                reservationPasses.add(new ReservationPass(ReservationPass.TYPE_CLASS, rDate, clsRes.ClassSchedulesID, "",
                        clsRes.ClassID, clsRes.ClassReservationID, clsRes.IsCancelledClass, clsRes.ClubID));
            }
            reservationPasses.Save();
            // Runs after Save so the widget's reminder list reads the new reservations.
            LAFWidget.update();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean refreshed) {
            pBar.setVisibility(View.GONE);
            // ShowPasses reloads from the store just saved in doInBackground, not from the
            // downloaded list.
            if (refreshed != null && refreshed)
                ShowPasses();
        }
    }

    private class PassAdapter extends ArrayAdapter<ReservationPass> {
        PassAdapter(ArrayList<ReservationPass> items) {
            super(ReservationPassListActivity.this, R.layout.reserve_class_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null)
                v = LayoutInflater.from(getContext()).inflate(R.layout.reserve_class_row, parent, false);
            ReservationPass pass = getItem(position);
            ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
            clubDb.open();
            // A class or club missing from the local database leaves that row's text blank instead
            // of failing.
            ClassInfo classInfo = clubDb.getClassByClassID(pass.classID);
            Club club = clubDb.getClubByClubID(pass.clubId);

            ((TextView) v.findViewById(R.id.txtRowClassTime)).setText(new SimpleDateFormat("EEE, MMM d 'at' h:mm a", Locale.US).format(pass.time));
            ((TextView) v.findViewById(R.id.txtRowClassName)).setText(classInfo == null ? "" : classInfo._name);
            v.findViewById(R.id.txtRowInstructor).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.txtRowClub)).setText(club == null ? "" : club.getDescription());
            ((TextView) v.findViewById(R.id.txtRowStatus)).setText(pass.isCancelled ? "Class Canceled" : "Reserved");
            return v;
        }
    }
}
