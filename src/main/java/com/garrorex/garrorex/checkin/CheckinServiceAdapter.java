/*
 * Fills each service row with the service's name, inflating the layout only when no recycled view
 * is offered. The same list is handed to ArrayAdapter, so its count and the rows stay in step.
 */
package com.garrorex.garrorex.checkin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.Service;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Lists the names of the member's services under the check-in code. Rows are display only.
 */
public class CheckinServiceAdapter extends ArrayAdapter<Service> {

    private FragmentActivity activity;
    /**
     * The same list given to super, read by position in getView.
     */
    private ArrayList<Service> services;

    public CheckinServiceAdapter(FragmentActivity activity, ArrayList<Service> services) {
        super(activity, R.layout.checkin_adapter_service, services);
        this.activity = activity;
        this.services = services;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes every row non-clickable, with no selection
        // highlight.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.checkin_adapter_service, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.textView_ServiceName);
        name.setText(services.get(position).ServiceName);
        return convertView;
    }
}
