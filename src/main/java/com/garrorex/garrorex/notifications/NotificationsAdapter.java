/*
 * Renders Notification records as list rows and lets callers look up, remove or replace them. The
 * adapter keeps its own reference to the list. getCount, getView, get and Remove all read that
 * reference, so rows follow whichever list SetList installed last. Deleted records get tag 0 and a
 * shaded background. Active records get a bold title and a bold blue date. Lookups outside the
 * range return an empty Notification instead of throwing.
 */
package com.garrorex.garrorex.notifications;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.app.Notification;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<Notification> {
    private Context context;
    private ArrayList<Notification> data;

    public NotificationsAdapter(Context context, ArrayList<Notification> thedata) {
        super(context, R.layout.notifications_list_row, thedata);
        this.context = context;

        this.data = thedata;
    }

    @Override
    public int getCount() {

        return (data.size());

    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        // A recycled row view is reused when one is given, and a new one is inflated only when
        // convertView is null.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.notifications_list_row, parent, false);
        }

        // The tag is set on every call, to 0 for deleted records and null otherwise, because a
        // recycled view may carry the tag of the row it showed before.
        if (data.get(pos).Deleted == 1) {
            rowView.setTag(0);
        } else {
            rowView.setTag(null);
        }

        TextView txt1 = rowView.findViewById(R.id.txtTitle);
        // Title and Summary are parsed as HTML, so markup in them is shown styled rather than as
        // raw tags.
        txt1.setText(Html.fromHtml(data.get(pos).Title));

        TextView txt2 = rowView.findViewById(R.id.txtMsg);
        txt2.setText(Html.fromHtml(data.get(pos).Summary));

        TextView txt3 = rowView.findViewById(R.id.txtDate);

        txt3.setText(Lib.FormatDateLongMonthDay(data.get(pos).CreateDt));

        ImageView img = rowView.findViewById(R.id.imageView1);
        img.setVisibility(View.VISIBLE);
        // Icon holds encoded image bytes. A null or zero-length array falls back to
        // notification_icon_5.
        if (data.get(pos).Icon != null) {
            int byteLength = data.get(pos).Icon.length;

            if (byteLength > 0) {
                img.setImageBitmap(BitmapFactory.decodeByteArray(data.get(pos).Icon, 0, byteLength));
            } else {
                img.setImageResource(R.drawable.notification_icon_5);
            }
        } else {
            img.setImageResource(R.drawable.notification_icon_5);
        }

        // Alpha 255 means fully opaque; this call is made only for records whose Viewed is 0.
        if (data.get(pos).Viewed==0)
            img.setImageAlpha(255);

        LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.row);
        // Deleted rows get the messageDeleted background with black title and summary. Active rows
        // get a transparent background, a bold title and a bold CornflowerBlue date.
        if ( data.get(pos).Deleted==1) {
            ll.setBackgroundColor(context.getResources().getColor(R.color.messageDeleted));
            txt1.setTextColor(Color.BLACK);
            txt2.setTextColor(Color.BLACK);
        } else {
            ll.setBackgroundColor(Color.TRANSPARENT);
            txt1.setTypeface(null, Typeface.BOLD);
            txt3.setTypeface(null, Typeface.BOLD);
            txt1.setTextColor(Color.BLACK);
            txt3.setTextColor(context.getResources().getColor(R.color.CornflowerBlue));
        }

        return rowView;
    } // getView

    /**
     * The range check stops callers from getting an exception for a bad position; for example,
     * with 3 items, pos 3 or -1 returns a new Notification.
     */
    public Notification get(int pos) {

        if (pos >= 0 && pos < data.size())
            return data.get(pos);
        else
            return (new Notification());
    }

    /**
     * Scans for the first record whose _id matches. If none matches, nIndex stays -1 and the list
     * and views are left as they are.
     */
    public void Remove(long nRecord) {
        int nIndex = -1;
        for (int i = 0; i < data.size(); ++i) {
            if (data.get(i)._id == nRecord) {
                nIndex = i;
                break;
            }

        }

        if (nIndex != -1) {
            data.remove(nIndex);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list reference, so later changes go to the new list, and the rows are redrawn.
     */
    public void SetList(ArrayList<Notification> thedata) {
        data = thedata;
        notifyDataSetChanged();
    }


}
