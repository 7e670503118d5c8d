/*
 * Draws the member's achievements from local data straight away, then starts a download on every
 * resume and redraws when the download broadcasts ACTION_DONE. Each draw reads the categories from
 * the club database and the member's rows from the reservations database, builds one widget per
 * category, and then runs the congratulation step. That step may show a dialog for newly reached
 * achievements and marks them so each is shown once. The customer ID comes from the saved
 * CustomerBasic and is read fresh on every call.
 */
package com.garrorex.garrorex.achievement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.CustomerBasic;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadAchievements;
import com.garrorex.services.ServiceUtil;

import java.util.ArrayList;

/**
 * The member's achievements: one AchievementCategoryWidget per club DB achievement category, each
 * given the member's achievements as DownloadAchievements stored them. A fresh download is started
 * on resume and the list is redrawn when it is done.
 */
public class MyAchievementFragment extends Fragment {

    /**
     * Cleared and refilled on each draw; it is set in onCreateView, which must run before any
     * draw.
     */
    LinearLayout llCategories;

    /**
     * Runs on the main thread through LocalBroadcastManager and only rebuilds from stored data. It
     * does not read the intent, so any ACTION_DONE broadcast triggers a full redraw.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            draw();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_achievement_fragment, container, false);
        llCategories = (LinearLayout) view.findViewById(R.id.llCategories);
        // Drawing here shows what is already stored before the download that onResume starts has
        // finished.
        draw();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so redraws happen only
        // while the screen is visible. A download finishing while paused is missed, but the next
        // resume starts a new download.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(DownloadAchievements.ACTION_DONE));
        ServiceUtil.DownloadAchievements(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void draw() {
        // Without this, every redraw would append a second set of category widgets.
        llCategories.removeAllViews();
        ArrayList<Achievement> myAchievements = getMyAchievements();
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
        db.open();
        // Every category widget gets the same full list of the member's achievements, not a list
        // filtered by category.
        for (AchievementCategory category : db.GetAchievementCategory()) {
            llCategories.addView(new AchievementCategoryWidget(getActivity(), category, myAchievements));
        }
        // Because congratulation follows every draw, achievements added by a download are
        // announced as soon as ACTION_DONE arrives.
        congratulate(db);
    }

    /**
     * Shows the reached achievements not congratulated yet, with their trophy and badge from the
     * club DB, and marks them congratulated so they are shown once.
     */
    private void congratulate(ClubDBOpenHelper db) {
        ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(getActivity());
        int customerId = customerId();
        ArrayList<Congrat> congrats = helper.getNewAchievements(customerId);
        for (Congrat congrat : congrats) {
            // When the club database has no matching type, the congrat keeps its own trophy and
            // badge values.
            AchievementType type = db.GetAchievementType(congrat.CategoryID, congrat.TypeID);
            if (type != null) {
                congrat.TrophyDescription = type.TrophyDescription;
                congrat.AchievementBadgeID = type.AchievementBadgeID;
            }
            // Each entry is marked whether or not its type was found, so none is offered a second
            // time.
            helper.setAchievementCongrated(customerId, congrat);
        }
        // No dialog is shown when nothing new was found.
        if (congrats.size() > 0)
            CongratsDialogFragment.newInstance(congrats).show(getParentFragmentManager(), null);
    }

    /**
     * The saved customer's ID, that of an empty CustomerBasic when none is saved.
     */
    private int customerId() {
        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(getActivity(), "CustomerBasic");
        // With no saved customer, the ID of a default CustomerBasic is used, and the queries run
        // with that ID.
        if (customerBasic == null)
            customerBasic = new CustomerBasic();
        return customerBasic.ID;
    }

    /**
     * The saved customer's rows of the Achievement table in the reservations database.
     */
    private ArrayList<Achievement> getMyAchievements() {
        ArrayList<Achievement> list = new ArrayList<Achievement>();
        // Any exception ends the read and returns whatever rows were collected so far, which can
        // be an empty list.
        try {
            // The customer ID is bound as a parameter. The columns are then read by position 0 to
            // 6, so the select list and the getters below must stay in the same order.
            Cursor c = ReservationsDBOpenHelper.getInstance(getActivity()).getReadableDatabase().rawQuery(
                    "select CustomerID, CategoryID, TypeID, AchievedDate, AchievedStatus, ModifiedDate, DisplayMessage from Achievement where CustomerID = ?",
                    new String[]{String.valueOf(customerId())});
            while (c.moveToNext()) {
                Achievement a = new Achievement();
                a.CustomerID = c.getInt(0);
                a.CategoryID = c.getInt(1);
                a.TypeID = c.getInt(2);
                a.AchievedDate = c.getLong(3);
                a.AchievedStatus = c.getInt(4);
                a.ModifiedDate = c.getLong(5);
                a.DisplayMessage = c.getString(6);
                list.add(a);
            }
            c.close();
        } catch (Exception e) {
        }
        return list;
    }
}
