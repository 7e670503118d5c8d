/*
 * Shows workout items as rows with a time and instructor line, a name, a location and a checkbox,
 * and lets the checkbox pick one item. Each row's checked state comes from its item's selected
 * flag when the row is drawn. Checking a box sets that item's flag and clears the flag on every
 * other item; unchecking clears only its own flag. Either change triggers a redraw so all rows
 * show the flags again. The item list is the same object held by the ArrayAdapter base and by the
 * caller.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrorex.app.WorkoutItem;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class ScanWorkoutListAdapter extends ArrayAdapter<WorkoutItem> {
    private ArrayList<WorkoutItem> ItemList;
    Context mContext;
    /**
     * Filled with one false per item at construction and never resized, so it only covers
     * positions that existed then.
     */
    ArrayList<Boolean> positionArray;

    public ScanWorkoutListAdapter(Context context, ArrayList<WorkoutItem> list) {
        super(context, R.layout.mycal_scan_listitem, list);
        mContext = context;
        ItemList = list;
        positionArray = new ArrayList<Boolean>(list.size());
        for(int i =0;i<list.size();i++){

            positionArray.add(false);
        }
    }

    @Override
    public int getCount() {
        // Reads the held list directly, so the row count follows later changes the caller makes to
        // that same list.
        return ItemList.size();
    }

    /**
     * Cached on the row's tag so a recycled row reuses its child views without looking them up
     * again.
     */
    static class ViewHolder {
        public TextView timeAndInstructor;
        public TextView className;
        public TextView location;
        public CheckBox chx;

    }

    @Override
    public View getView(final int Position, View convertView, ViewGroup parent) {
        final WorkoutItem wi = getItem(Position);



        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
            // The old listener belongs to the item this row showed before. Clearing it first stops
            // the setChecked calls below from changing that item's flag.
            viewHolder.chx.setOnCheckedChangeListener(null);
        } else {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.mycal_scan_listitem, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.chx = (CheckBox) convertView.findViewById(R.id.checkboxSelect);
            viewHolder.timeAndInstructor = (TextView) convertView.findViewById(R.id.textViewTimeInstructor);
            viewHolder.className = (TextView) convertView.findViewById(R.id.textViewWorkoutName);
            viewHolder.location = (TextView) convertView
                    .findViewById(R.id.textViewWorkoutLocation);
            convertView.setTag(viewHolder);
        }


// Keeps the checkbox from taking focus so that taps on the row still reach the list's item click
// listener.
viewHolder.chx.setFocusable(false);
        viewHolder.chx.setChecked(positionArray.get(Position));




        viewHolder.timeAndInstructor.setText(wi.WorkoutTime + " - " + wi.InstructorName);
        viewHolder.className.setText(wi.EventDescription);
        viewHolder.location.setText(wi.ClubName);


        // The item's flag decides the final state, replacing the value just set from
        // positionArray.
        if (wi.isSelected()) {
            viewHolder.chx.setChecked(true);
        } else {
            viewHolder.chx.setChecked(false);
        }

         // Attached only after the checked state is set, so drawing the row never fires it.
         viewHolder.chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            wi.setSelected(true);
                            UncheckAll( Position);

                        } else {
                            wi.setSelected(false);
                        }
                        // Redraws every row so the others show their cleared flags. For example,
                        // with three items and item 0 checked, checking row 2 sets item 2,
                        // UncheckAll(2) clears item 0, and after the redraw only row 2 is checked.
                        notifyDataSetChanged();
                    }
                });



        return convertView;
    }

    /**
     * Sets the flag on the item at position and clears it on all others. A position outside the
     * list leaves every flag cleared.
     */
    private void UncheckAll(int position) {
        for (int i = 0; i < ItemList.size(); i++) {

            if(i != position ) {
                ItemList.get(i).setSelected(false);
            }else
            {
                ItemList.get(i).setSelected(true);
            }
        }

    }

}
