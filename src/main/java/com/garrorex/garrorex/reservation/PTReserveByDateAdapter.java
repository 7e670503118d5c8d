/*
 * Binds one row per available personal-training slot on a date and opens a booking confirmation
 * when the user taps a session-length icon. The constructor loads the stored CustomerBasic once
 * and reuses it for every row, and getView uses that customer's counts to decide which of the 50-
 * and 25-minute icons appear. Rows themselves are disabled, so the two icons are the only tap
 * targets. Each tap writes the chosen duration into the row's PTDateSchedule before handing it to
 * PTReserveConfirmDialogFragment, with the owning fragment as target.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;

public class PTReserveByDateAdapter extends ArrayAdapter<PTDateSchedule>{
	private Context mContext;
	private ArrayList<PTDateSchedule> schedule;
	Util util;
	CustomerBasic customerBasic;
	/**
	 * Target of every confirmation dialog under request code 2000, so this fragment receives the
	 * booking outcome.
	 */
	private Fragment fragment;

	public PTReserveByDateAdapter(Context context, ArrayList<PTDateSchedule> schedule, Fragment fragment){
		super(context, R.layout.reservation_adapter_ptbydate, schedule);
		mContext = context;
		this.schedule = schedule;
		this.fragment = fragment;

		util = new Util();
		customerBasic = (CustomerBasic)util.LoadObject(context, "CustomerBasic");
	}
	
	/**
	 * Caches the row's views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView time, trainer;
		ImageView session60, session30;
	}
	
	@Override
    public int getCount(){
        return schedule.size();
    }

    @Override
    public PTDateSchedule getItem(int position){
        return schedule.get(position);
    }
	
	@Override
	public boolean isEnabled(int position){
		// Disabling every row keeps list taps from doing anything; only the icon listeners set in
		// getView react.
		return false;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent){
        ViewHolder holder = null;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.reservation_adapter_ptbydate, parent, false);
            holder = new ViewHolder();

            holder.time = (TextView)rowView.findViewById(R.id.textView_time);
            holder.trainer = (TextView)rowView.findViewById(R.id.textView_trainer);
            holder.session60 = (ImageView)rowView.findViewById(R.id.img60min);
            holder.session30 = (ImageView)rowView.findViewById(R.id.img30min);
            
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        //Apply values to the row view
        holder.time.setText(Lib.FormatTimeString(getItem(position).dateTime));
        holder.trainer.setText(getItem(position).trainerName);

        int test = getItem(position).duration;
        // The remaining-session totals set the first visibility, and the per-session values below
        // replace it when either is positive. For example, Total60=0, Total30=2, PerSessionPt50=1
        // and PerSessionPt25=0 end with the 50-minute icon shown and the 25-minute icon hidden.
        if (customerBasic.Total60MinSessions > 0){
            holder.session60.setVisibility(View.VISIBLE);
        }
        else{
            holder.session60.setVisibility(View.INVISIBLE);
        }
        if (customerBasic.Total30MinSessions > 0){
            holder.session30.setVisibility(View.VISIBLE);
        }
        else{
            holder.session30.setVisibility(View.INVISIBLE);
        }
        if (customerBasic != null && (customerBasic.PerSessionPt50 > 0 || customerBasic.PerSessionPt25 > 0)) {

            if (customerBasic.PerSessionPt50 > 0) {
                holder.session60.setVisibility(View.VISIBLE);
            } else {
                holder.session60.setVisibility(View.INVISIBLE);
            }
            if (customerBasic.PerSessionPt25 > 0) {
                holder.session30.setVisibility(View.VISIBLE);
            } else {
                holder.session30.setVisibility(View.INVISIBLE);
            }
        }

        // The icon's tag is reset to the current item on every bind, so a recycled row's listener
        // reads the item it now shows rather than one captured earlier.
        holder.session60.setTag(getItem(position));
        holder.session60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Lib.WarnIfNoConnection())
                {
                    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
                    PTDateSchedule returnVal = (PTDateSchedule)v.getTag();
                    // mContext must be a BaseActivity for this cast to hold.
                    FragmentManager fm = ((BaseActivity)mContext).getSupportFragmentManager();
                    // Writes into the same PTDateSchedule object held in the schedule list, so the
                    // chosen duration stays on that item after the dialog closes.
                    returnVal.duration = 50;
                    PTReserveConfirmDialogFragment reserveConfirmPT = PTReserveConfirmDialogFragment.newInstance(returnVal);
                    reserveConfirmPT.setTargetFragment(fragment, 2000);
                    reserveConfirmPT.show(fm, null);
                }
            }
        });

        holder.session30.setTag(getItem(position));
        holder.session30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Lib.WarnIfNoConnection()) {
                    AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectDate_SelectDateTime");
                    PTDateSchedule returnVal = (PTDateSchedule) v.getTag();
                    FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();
                    // Same flow as the 50-minute icon, with duration 25.
                    returnVal.duration = 25;
                    PTReserveConfirmDialogFragment reserveConfirmPT = PTReserveConfirmDialogFragment.newInstance(returnVal);
                    reserveConfirmPT.setTargetFragment(fragment, 2000);
                    reserveConfirmPT.show(fm, null);
                }
            }
        });

		return rowView;
	}
}
