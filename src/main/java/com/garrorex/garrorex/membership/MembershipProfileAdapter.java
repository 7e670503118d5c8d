/*
 * Shows each string of one profile section in membership_adapter_profile rows, reusing recycled
 * views and rewriting only the value text.
 */
package com.garrorex.garrorex.membership;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Lines of one profile section, each "Key Value" as the server sent it. Rows are display only.
 */
public class MembershipProfileAdapter extends ArrayAdapter<String> {

    private FragmentActivity activity;
    private ArrayList<String> values;

    public MembershipProfileAdapter(FragmentActivity activity, ArrayList<String> values) {
        super(activity, R.layout.membership_adapter_profile, values);
        this.activity = activity;
        // This is the same list given to the superclass, so getView reads from the list whose size
        // ArrayAdapter reports.
        this.values = values;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so none can be clicked or highlighted.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.membership_adapter_profile, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.textView_ProfileValue);
        tv.setText(values.get(position));
        return convertView;
    }
}
