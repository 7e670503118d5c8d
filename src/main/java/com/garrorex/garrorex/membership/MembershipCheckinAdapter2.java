/*
 * Renders each CheckinSummary as one line, "formatted date - club name", into the textView_detail
 * view of a row layout the caller chooses, and offers a bounds-checked lookup.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MembershipCheckinAdapter2 extends ArrayAdapter<CheckinSummary> {

    private ArrayList<CheckinSummary> checkins;
    private LayoutInflater inflater;

    private int id;

    public MembershipCheckinAdapter2(Context context, int id, ArrayList<CheckinSummary> checkins) {
        super(context,id, checkins);
        inflater = LayoutInflater.from(context);
        this.checkins = checkins;
        this.id = id;
    }

    /**
     * An index below 0, or at or past the list size, returns a new empty CheckinSummary instead of
     * throwing.
     */
    public CheckinSummary get(int position) {
        if(position >= 0 && position < checkins.size()){
            return checkins.get(position);
        } else return new CheckinSummary();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){

        // Any exception while inflating or binding is swallowed and the row is returned as it
        // stands, null if inflation itself failed.
        try {
            if (view == null) {
                view = inflater.inflate(id, parent, false);
            }
            TextView tv = (TextView) view.findViewById(R.id.textView_detail);

            CheckinSummary c = checkins.get(position);
            // When the date cannot be parsed the formatter returns null, which string
            // concatenation prints as "null".
            tv.setText(FormatDateTimeString(c.DateStr) + " - " + c.ClubName);

        } catch (Exception ex) {

        }

        return view;
    }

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
        // Short numeric form: unpadded month, two-digit day, four-digit year and 12-hour time with
        // an AM/PM marker.
        SimpleDateFormat oformat = new SimpleDateFormat("M-dd-yyyy h:mma");
        oformat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return oformat.format(d);
    }

}
