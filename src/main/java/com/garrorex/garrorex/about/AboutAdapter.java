/*
 * Binds a list of AboutItem entries to ListView rows. Each row is inflated from the child layout,
 * shows the item's name, and gets its icon from Thumbnails using the item's icon id. The caller
 * owns the list, and the adapter reads it by position on every getView call.
 */
package com.garrorex.garrorex.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.Thumbnails;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class AboutAdapter extends ArrayAdapter {
	public static class AboutItem {
		public int iconId;
		public int id;
		public String name;
	}

	private Context context;
	private ArrayList<AboutItem> list;

	public AboutAdapter(Context context, ArrayList<AboutItem> list) {
		super(context, R.layout.search_fragment_listclass, list);

		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no row view is ever recycled.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.search_fragment_listchild, parent, false);

		TextView t = (TextView) rowView.findViewById(R.id.textView_SearchClubDetailChild);
		t.setText(list.get(position).name);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_SearchClubDetailChild);
		Thumbnails.getImage(imageView, list.get(position).iconId);

		return rowView;
	}
}
