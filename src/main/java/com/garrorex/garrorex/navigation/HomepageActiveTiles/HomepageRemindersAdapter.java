/*
 * Adapts a list of HomepageReminderItem to homepage_reminder_row views, reusing recycled rows. The
 * constructor stores the list itself, so the owner must call notifyDataSetChanged after changing
 * it.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the reminders list: date, time and text of each upcoming reservation.
 */
public class HomepageRemindersAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HomepageReminderItem> list;

    public HomepageRemindersAdapter(Context context, ArrayList<HomepageReminderItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Typed form of getItem, so callers need no cast.
     */
    public HomepageReminderItem get(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the reminder's own id, widened to long.
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; a recycled row still shows its old values
        // until every field is set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.homepage_reminder_row, parent, false);
        }
        HomepageReminderItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.txtReminderDate)).setText(new SimpleDateFormat("MM-dd-yyyy").format(item.date));
        ((TextView) convertView.findViewById(R.id.txtReminderTime)).setText(new SimpleDateFormat("h:mm a").format(item.date));
        ((TextView) convertView.findViewById(R.id.txtReminderName)).setText(item.className);
        return convertView;
    }
}
