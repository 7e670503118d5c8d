/*
 * Adapts a list of classes for a ListView, with one text view per row holding the class name.
 * getClass returns the class at a position, so click handlers can read its ID.
 */
package com.garrorex.garrorex.search.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * This class controls the class search adapter
 */
public class SearchClassesAdapter extends ArrayAdapter<AerobicClass> {
	private Context context;
	private ArrayList<AerobicClass> classes;

	public SearchClassesAdapter(Context context, ArrayList<AerobicClass> classes) {
		super(context, R.layout.search_fragment_listclass, classes);
		this.context = context;
		this.classes = classes;
	}

	public AerobicClass getClass(int pos) {
		return classes.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every call inflates a fresh row instead of reusing convertView, so no state from another
		// row has to be reset.
		View view = inflater.inflate(R.layout.search_fragment_listchild, parent, false);

		TextView textView1 = (TextView) view.findViewById(R.id.textView_SearchClubDetailChild);
		textView1.setText(classes.get(position).getClassName());
		return view;
	}
}
