/*
 * Renders each WorkoutSetData as a row titled "Set n", with a nested non-scrolling grid of that
 * set's responses drawn by WorkoutSummaryMetricsAdapter. Every row reports itself as disabled, so
 * the list never treats a set as selectable. A new row and a new metrics adapter are created on
 * every getView call.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.g2.lib.G2GridLayoutNoScroll;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.WorkoutSetData;

import java.util.ArrayList;

public class WorkoutSummarySetAdapter extends ArrayAdapter<WorkoutSetData> {
    ArrayList<WorkoutSetData> items;
    Context context;
    int layoutId;

    public WorkoutSummarySetAdapter(Context _context, int _layoutId, ArrayList<WorkoutSetData> _items) {
        super(_context, _layoutId, _items);
        this.items = _items;
        this.context = _context;
        this.layoutId = _layoutId;
    }

    @Override
    public WorkoutSetData getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, this tells the containing list that no row can be selected or
        // clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutId, parent, false);
        WorkoutSetData workoutSetData = items.get(position);

        final TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
        // Positions are zero-based, so position 0 is titled "Set 1".
        tvTitle.setText("Set " + (position + 1));

        final G2GridLayoutNoScroll g2GridLayout = (G2GridLayoutNoScroll) rowView.findViewById(R.id.g2Repeater);
        g2GridLayout.clickable = false;

        // Built from this set's WorkoutResponses each time the row is drawn, so the grid always
        // reflects the list as it stands then.
        WorkoutSummaryMetricsAdapter customGroupAdapter = new WorkoutSummaryMetricsAdapter(context, R.layout.workout_detail_list_metrics, workoutSetData.WorkoutResponses);
        g2GridLayout.setAdapter(customGroupAdapter);

        return rowView;
    }
}
