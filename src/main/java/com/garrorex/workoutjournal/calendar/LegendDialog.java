/*
 * Builds an AlertDialog from a list of LegendItem carried in the fragment arguments. newInstance
 * stores the list under "legendItems", and onCreateDialog reads it back, inflates one row per item
 * into llLegendItems with a ring stroked in the item's IconColor, and adds a title and an OK
 * button. Because the list travels in the arguments and not only in a field, a recreated fragment
 * rebuilds the same rows.
 */
package com.garrorex.workoutjournal.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Explains the calendar rings: one row per legend item with a ring in its colour.
 */
public class LegendDialog extends DialogFragment {

    ArrayList<LegendItem> legendItems;

    public static LegendDialog newInstance(ArrayList<LegendItem> legendItems) {
        Bundle args = new Bundle();
        // The list goes into the Bundle as a Serializable, which LegendItem supports.
        args.putSerializable("legendItems", legendItems);
        LegendDialog dialog = new LegendDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        legendItems = (ArrayList<LegendItem>) getArguments().getSerializable("legendItems");
        // A missing list becomes an empty one, giving a dialog with only the title and OK button.
        if (legendItems == null) legendItems = new ArrayList<LegendItem>();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.calendar_legend_dialog, null);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llLegendItems);

        // 2 dp is converted to pixels once for all rows: at density 2 the ring stroke is 4 px.
        int ringWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        for (LegendItem item : legendItems) {
            // Inflating against llItems without attaching gives the row layout params from that
            // parent; addView below attaches it.
            View row = inflater.inflate(R.layout.calendar_legend_item, llItems, false);
            View vIcon = row.findViewById(R.id.vIcon);
            TextView tvText = (TextView) row.findViewById(R.id.tvText);

            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setColor(Color.TRANSPARENT);
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, which
            // would stop the dialog from being built.
            ring.setStroke(ringWidth, Color.parseColor(item.IconColor));
            vIcon.setBackground(ring);
            tvText.setText(item.IconText);
            llItems.addView(row);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Legend");
        builder.setView(view);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
