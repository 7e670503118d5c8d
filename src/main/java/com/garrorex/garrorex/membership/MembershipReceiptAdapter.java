/*
 * Shows each receipt summary as a list row with its subject and formatted creation date. The same
 * list is passed to ArrayAdapter and used by getView and getReceipt, so positions match across
 * them.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.ReceiptSummary;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.List;

public class MembershipReceiptAdapter extends ArrayAdapter<ReceiptSummary> {


    private Context context;
    private List<ReceiptSummary> summary;

    public MembershipReceiptAdapter(Context context, List<ReceiptSummary> summary) {
        // Resource id 0 is passed because getView inflates its own row layout and does not use
        // ArrayAdapter's default view.
        super(context, 0, summary);

        this.context = context;
        this.summary = summary;
    }

    // Return the receipt at the specified position
    public ReceiptSummary getReceipt(int position) {
        return summary.get(position);
    }

    // Get the view for the row at the specified position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so no view state
        // carries from one row to another.
        convertView = inflater.inflate(R.layout.membership_fragment_listdetail, parent, false);


        TextView title = (TextView) convertView.findViewById(R.id.textView_MembershipReceipts_Title);
        TextView date = (TextView) convertView.findViewById(R.id.textView_MembershipReceipts_Date);

        // The subject and date are read from the stored list by position, the same list getReceipt
        // indexes.
        title.setText(summary.get(position).Subject);
        date.setText(Lib.FormatDateString(summary.get(position).CreateDate));

        return convertView;
    }

    // Notify the ListView that the data set has changed
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
