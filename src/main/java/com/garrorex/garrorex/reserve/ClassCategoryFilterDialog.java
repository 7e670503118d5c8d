/*
 * Builds a scrolling list of checkboxes, one for each class category of the club read from
 * ClubDBOpenHelper. Boxes are pre-checked from the categories passed in the arguments. Checkboxes
 * and categories are kept in two parallel lists in the same order, which is how Apply maps a
 * checked box back to its category. Show All broadcasts an empty list, and Cancel sends nothing.
 */
package com.garrorex.garrorex.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.ClassCategory;
import com.garrorex.app.ClubDBOpenHelper;

import java.util.ArrayList;

/**
 * Lets the member pick the class categories to show for a club. The choice is sent back in the
 * "com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE" broadcast; an empty list means all classes.
 */
public class ClassCategoryFilterDialog extends DialogFragment {
    public static final String ACTION_DONE = "com.garrorex.ClassTypeFilter.intent.RECEIVER_DONE";

    ArrayList<ClassCategory> categories;
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The previous selection is read under the same key the broadcast uses, so one run's
        // result can be passed straight into the next; a missing list means nothing is
        // pre-checked.
        ArrayList<ClassCategory> selected = (ArrayList<ClassCategory>) getArguments().getSerializable("Reservation_SelectedClassCategoriesList");
        if (selected == null)
            selected = new ArrayList<>();
        int clubId = getArguments().getInt("clubid");

        ClubDBOpenHelper dbHelper = ClubDBOpenHelper.getInstance(App.AppContext());
        dbHelper.open();
        categories = dbHelper.GetClassCategory(clubId);

        LinearLayout llCategories = new LinearLayout(getActivity());
        llCategories.setOrientation(LinearLayout.VERTICAL);
        llCategories.setPadding(40, 20, 40, 20);
        for (ClassCategory category : categories) {
            CheckBox cb = new CheckBox(getActivity());
            cb.setText(category.ClassCategoryName);
            // Matches by ClassCategoryID, so a selected category counts even when it is a
            // different object from the one read from the database; null entries are skipped.
            for (ClassCategory s : selected) {
                if (s != null && s.ClassCategoryID == category.ClassCategoryID)
                    cb.setChecked(true);
            }
            checkBoxes.add(cb);
            llCategories.addView(cb);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(llCategories);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle("Filter Classes")
                .setView(scrollView)
                .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ArrayList<ClassCategory> list = new ArrayList<>();
                        // Index x of checkBoxes matches index x of categories because both lists
                        // were filled in the same loop.
                        for (int x = 0; x < checkBoxes.size(); x++) {
                            if (checkBoxes.get(x).isChecked())
                                list.add(categories.get(x));
                        }
                        broadcast(list);
                    }
                })
                .setNeutralButton("Show All", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        broadcast(new ArrayList<ClassCategory>());
                    }
                })
                .setNegativeButton("Cancel", null);
        return adb.create();
    }

    private void broadcast(ArrayList<ClassCategory> list) {
        Intent i = new Intent();
        i.setAction(ACTION_DONE);
        i.putExtra("Reservation_SelectedClassCategoriesList", list);
        LocalBroadcastManager.getInstance(App.AppContext()).sendBroadcast(i);
    }
}
