/*
 * Binds a list of CheckinSummary items to rows from membership_adapter_checkin, keeping each row's
 * two TextViews in a ViewHolder stored as the row's tag so recycled rows skip the view lookups. It
 * also holds a private formatter that turns a timestamp string with a trailing offset into a long
 * date and time.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.CheckinSummary;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * List adapter showing each check-in's date and time (as the training history shows them) and
 * ClubName as plain, display-only rows.
 */
public class MembershipCheckinAdapter extends ArrayAdapter<CheckinSummary> {

    private Context context;
    private ArrayList<CheckinSummary> checkins;

    public MembershipCheckinAdapter(Context context, ArrayList<CheckinSummary> checkins) {
        super(context,R.layout.membership_adapter_checkin, checkins);
        this.checkins = checkins;
        this.context = context;
    }

    @Override
    public int getCount() {
        return checkins.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows never respond to selection or clicks.
        return false;
    }

    @Override
    public CheckinSummary getItem(int position) {
        return checkins.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A recycled row already carries its ViewHolder, set when it was first inflated below.
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.membership_adapter_checkin,
                    parent, false);

            vh = new MembershipCheckinAdapter.ViewHolder();

            vh.dateTextView = (TextView) convertView.findViewById(R.id.textView_date);
            vh.clubTextView = (TextView) convertView.findViewById(R.id.textView_club);

            convertView.setTag(vh);
        }


        vh.dateTextView.setText(Lib.FormatDateString2(getItem(position).DateStr));
        vh.clubTextView.setText(getItem(position).ClubName);


        return convertView;
    }

    static class ViewHolder {
        TextView dateTextView;
        TextView clubTextView;

    }

    /**
     * Example: an input shaped "yyyy-MM-ddTHH:mm:ss.SSS+hh:mm" has 29 characters; the T becomes a
     * space and the last 6, the offset, are cut, leaving 23 that fit the input pattern. Both
     * formats use GMT, so the clock time prints as written and the offset is ignored. Input
     * shorter than 6 characters throws from substring; an unparsable rest returns null.
     */
    private String FormatDateTimeString(String date){
        date = date.replace("T", " ");
        // drop the trailing time zone offset
        date = date.substring(0, date.length() - 6);
        SimpleDateFormat iformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        iformat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d;
        try{
            d = iformat.parse(date);
        } catch(Exception e){
            return null;
        }
        SimpleDateFormat oformat = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mma");
        oformat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return oformat.format(d);
    }
}
