/*
 * ArrayAdapter that renders TrainingHistory entries as rows, with club description and trainer
 * name on top and the formatted start time below. It keeps its own reference to the list it was
 * given, and getView and getCheckin read rows through that reference. Each row also gets an
 * accessibility delegate that adds a focus action.
 */
package com.garrorex.garrorex.membership;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.garrorex.api.TrainingHistory;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class MembershipTrainingAdapter extends ArrayAdapter<TrainingHistory> {

	/**
	 * The same list object that the constructor passes to super, until setList replaces it.
	 */
	private ArrayList<TrainingHistory> history;

	public MembershipTrainingAdapter(Context context, ArrayList<TrainingHistory> list) {
		super(context, 0, list);
		history = list;
	}
	
	/**
	 * Indexes the held list directly, so a position outside it throws IndexOutOfBoundsException.
	 */
	public TrainingHistory getCheckin(int position) {
		return history.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View dialogView = inflater.inflate(R.layout.membership_fragment_listdetail, parent,false);
		
		TextView textViewClub = (TextView) dialogView.findViewById(R.id.textView_MembershipReceipts_Title);
		TextView textViewDate = (TextView) dialogView.findViewById(R.id.textView_MembershipReceipts_Date);

		// Title joins club and trainer, e.g. club "Club A" and trainer "Pat" give "Club A - Pat";
		// both Club and Trainer must be non-null.
		textViewClub.setText(history.get(position).Club.Description + " - " + history.get(position).Trainer.Name);
		textViewDate.setText(Lib.FormatDateString2(history.get(position).StartDateTime));
		
		// Adds ACTION_FOCUS to the row's accessibility node so accessibility services can offer to
		// focus it.
		ViewCompat.setAccessibilityDelegate(dialogView, new AccessibilityDelegateCompat()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfoCompat.ACTION_FOCUS);
            }
        });

		return dialogView;
	}	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Only getCheckin and getView see the new list; ArrayAdapter's own getCount and getItem still
	 * use the constructor's list, and no refresh is triggered here.
	 */
	public void setList(ArrayList<TrainingHistory> list) {
		 this.history = list;
	}
}
