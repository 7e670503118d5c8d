/*
 * Turns each WorkoutResponseData into a row with a name, a value and an optional unit, formatting
 * the value according to ResponseDataTypeId. getView inflates a new row on every call and never
 * reuses convertView.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutResponseData;

import java.util.ArrayList;

public class WorkoutSummaryMetricsAdapter extends ArrayAdapter<WorkoutResponseData> {
	ArrayList<WorkoutResponseData> items;
	Context context;
	int layoutId;
	WorkoutLogDBOpenHelper db;
	
	public WorkoutSummaryMetricsAdapter(Context context_, int layoutId_, ArrayList<WorkoutResponseData> items_) {
		super(context_, layoutId_, items_);
		this.items = items_;
		this.context = context_;
		this.layoutId = layoutId_;				
	}
	
	@Override
	public WorkoutResponseData getItem(int position) {
		return items.get(position);
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View rowView = inflater.inflate(layoutId, parent, false);
		WorkoutResponseData responseData = items.get(position);
				
		final TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		tvName.setText(responseData.ResponseSetDescription);
						
		final TextView tvValue = (TextView) rowView.findViewById(R.id.tvValue);
		// Type 3 rounds to a whole number and type 4 to one decimal place, so "12.46" shows as
		// "12" and "12.5". Any other type shows the raw text, and text that does not parse as a
		// number shows as blank. String.format uses the default locale, so the decimal separator
		// can be a comma.
		switch (responseData.ResponseDataTypeId) {
			case 3:
				try {
					float f = Float.parseFloat(responseData.TextValue);
					String value = String.format("%.0f", f);
					tvValue.setText(value);
				}
				catch (Exception numberFormat) {
					tvValue.setText("");
				}
		        break;
			case 4:
				try {
					float f = Float.parseFloat(responseData.TextValue);
					String value = String.format("%.1f", f);
					tvValue.setText(value);
				}
				catch (Exception numberFormat) {
					tvValue.setText("");
				}
				break;
			default:
				tvValue.setText(responseData.TextValue);
				break;
				
		}
		
		// UnitOfMeasure must be non-null. When it is empty, tvUOM keeps whatever visibility the
		// layout gives it.
		if (responseData.UnitOfMeasure.length() > 0) {
			final TextView tvUOM = (TextView) rowView.findViewById(R.id.tvUOM);
			tvUOM.setVisibility(View.VISIBLE);
			tvUOM.setText(responseData.UnitOfMeasure);
		}

		return rowView;
	}
	
}
