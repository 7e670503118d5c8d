/*
 * Binds court time rows to a list. Each row shows its time and up to four session cards, for 120,
 * 90, 60 and 30 minutes, shown or hidden by flags on the row's RQDateSchedule. A card tap first
 * checks the connection, then writes the chosen duration onto that same RQDateSchedule and hands
 * it to the listener set with setOnTimeSelected. Rows themselves are not clickable; only the cards
 * act.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reservation.RQDateSchedule;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ReserveCTAdapter extends ArrayAdapter<RQDateSchedule> {

	private Context mContext;
	/**
	 * The same list given to the superclass; getCount and getItem read it directly, so changes to
	 * it show up on the next bind.
	 */
	private ArrayList<RQDateSchedule> schedule;
	
	OnTimeSelected mOnTimeSelected = null;
	
	public interface OnTimeSelected {
		void onTimeSelected(RQDateSchedule dateSchedule);
	}
	
	public ReserveCTAdapter(Context context, ArrayList<RQDateSchedule> schedule) {

		super(context, R.layout.reserve_adapter_ct, schedule);
		mContext = context;
		this.schedule = schedule;
		
	}
	
	public void setOnTimeSelected(OnTimeSelected listener) {
		mOnTimeSelected = listener;
	}
	
	@Override
	public int getCount() {
		return schedule.size();
	}

	@Override
	public RQDateSchedule getItem(int i) {
		return schedule.get(i);
	}

	/**
	 * Returning false for every position makes the rows themselves not respond to taps, so only
	 * the card listeners react.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Caches the row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView time;
		MaterialCardView session120;
		MaterialCardView session90;
		MaterialCardView session60;
		MaterialCardView session30;
	}



	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder viewHolder;

		// A recycled row already carries its ViewHolder as its tag from the inflate branch below.
		if(row!=null){
			viewHolder = (ViewHolder) row.getTag();
		}
		else{
			LayoutInflater Inflater = (LayoutInflater) mContext
		    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = Inflater.inflate(R.layout.reserve_adapter_ct, parent, false);
			viewHolder = new ViewHolder();
            viewHolder.time = (TextView) row.findViewById(R.id.textView_time);
            viewHolder.session120 = (MaterialCardView) row.findViewById(R.id.relativeLayout_reserve120);
            viewHolder.session90 = (MaterialCardView) row.findViewById(R.id.relativeLayout_reserve90);
            viewHolder.session60 = (MaterialCardView) row.findViewById(R.id.relativeLayout_reserve60);
            viewHolder.session30 = (MaterialCardView) row.findViewById(R.id.relativeLayout_reserve30);
			
			
			
            row.setTag(viewHolder);
		}
		viewHolder.time.setText(getItem(position).time);
		
		RQDateSchedule ds = getItem(position);
		// INVISIBLE, unlike GONE, keeps the card's space, so the other cards stay in their
		// positions.
		if(!ds.sessionTwo){
			viewHolder.session120.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.session120.setVisibility(View.VISIBLE);
		}
		
		if(!ds.sessionOneAndHalf){
			viewHolder.session90.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.session90.setVisibility(View.VISIBLE);
		}
		
		if(!ds.sessionOne){
			viewHolder.session60.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.session60.setVisibility(View.VISIBLE);
		}
		
		if(!ds.sessionHalf){
			viewHolder.session30.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.session30.setVisibility(View.VISIBLE);
		}
		
		// The item is stored on the card at every bind because rows are recycled. The click reads
		// the item from the tag, so it acts on the row's current item, not on the one first bound.
		viewHolder.session120.setTag(getItem(position));
		viewHolder.session120.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(Lib.WarnIfNoConnection()) {
					RQDateSchedule qds = (RQDateSchedule) view.getTag();
					// The duration is written onto the shared list item, so the listener gets that
					// object with duration 120, and the value stays on the item after the tap.
					qds.duration = 120;
					timeSelected(qds);
				}
			}
		});
		
		viewHolder.session90.setTag(getItem(position));
		viewHolder.session90.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(Lib.WarnIfNoConnection()) {
					RQDateSchedule qds = (RQDateSchedule) view.getTag();
					qds.duration = 90;
					timeSelected(qds);
				}
			}
		});
		
		viewHolder.session60.setTag(getItem(position));
		viewHolder.session60.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(Lib.WarnIfNoConnection()) {
					RQDateSchedule qds = (RQDateSchedule) view.getTag();
					qds.duration = 60;
					timeSelected(qds);
				}
			}
		});
		
		viewHolder.session30.setTag(getItem(position));
		viewHolder.session30.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				if(Lib.WarnIfNoConnection()) {
					RQDateSchedule qds = (RQDateSchedule) view.getTag();
					qds.duration = 30;
					timeSelected(qds);
				}
			}
		});
		
		
		
		return row;
	}
	
	/**
	 * Without a listener, card taps are ignored after the connection check.
	 */
	private void timeSelected(RQDateSchedule dateSchedule) {
		if(mOnTimeSelected != null) {
			mOnTimeSelected.onTimeSelected(dateSchedule);
		}
	}

	
	
}
