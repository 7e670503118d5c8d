/*
 * Draws forms as rows, each with an optional header, a name and a completed tick. A header appears
 * when a form's FormType differs from the previous item's. Each type therefore gets a single
 * header only when the list is grouped by type.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Form;

import java.util.ArrayList;

/**
 * One row per form. The form type is shown as a header above the first form of each type, and
 * completed forms are ticked. getItem returns the form itself, so every position is a form.
 */
public class PRQFormAdapter extends ArrayAdapter<Form> {

    Context context;
    ArrayList<Form> items;

    public PRQFormAdapter(Context context, ArrayList<Form> items) {
        super(context, R.layout.prq_form_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public Form getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.prq_form_item, parent, false);

        Form form = items.get(position);
        TextView tvHeader = (TextView) row.findViewById(R.id.tvHeader);
        TextView tvName = (TextView) row.findViewById(R.id.tvName);
        CheckBox chxCompleted = (CheckBox) row.findViewById(R.id.chxCompleted);

        // Position 0 compares against null, so the first form gets a header whenever its type is
        // non-null. Types A, A, B show headers at rows 0 and 2, while A, B, A show one on every
        // row.
        String previousType = position > 0 ? items.get(position - 1).FormType : null;
        // A null FormType never shows a header.
        if (form.FormType != null && !form.FormType.equals(previousType)) {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(form.FormType);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        tvName.setText(form.FormDescription);
        chxCompleted.setChecked(form.IsCompleted);
        // INVISIBLE keeps the checkbox space, so names line up whether or not a form is completed.
        chxCompleted.setVisibility(form.IsCompleted ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
