/*
 * Deprecated list adapter for a set of aerobic classes. Each row shows the class day and start
 * time joined by " - ", with the instructor below. Rows are reused through a view holder kept in
 * the view's tag.
 */
package com.garrorex.garrorex.search.findclub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.AerobicClass;
import com.garrorex.app.Club;
import com.garrorex.esporta.R;

import java.util.ArrayList;

@Deprecated
public class FindClubClassDescriptionAdapter extends ArrayAdapter<AerobicClass> {
    private Context context;
    private ArrayList<AerobicClass> classes;
    private Club club;

    public FindClubClassDescriptionAdapter(Context context, ArrayList<AerobicClass> classes, Club club) {
        // The layout given to the superclass is not the one getView inflates; getView builds its
        // own rows from findclub_fragment_classdescriptionadapter.
        super(context, R.layout.findclub_fragment_clublistitem, classes);
        this.context = context;
        this.classes = classes;
        this.club= club;

    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public AerobicClass getItem (int i) {
        return classes.get(i);
    }

    static class ViewHolder {
        TextView instructor;
        TextView time;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;


        // A reused view already carries its holder in the tag, so no lookups are repeated.
        if (convertView!= null) {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        } else {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.findclub_fragment_classdescriptionadapter, parent, false);
            holder.time = (TextView) view.findViewById(R.id.tvClassTime);
            holder.instructor = (TextView) view.findViewById(R.id.tvInstructor);

            view.setTag(holder);
        }

        // For example, a day of "Monday" gives "Monday - " followed by the start time in the
        // format returned by getStartTimeYYMMDD.
        holder.time.setText(classes.get(position).getDay() + " - " + classes.get(position).getStartTimeYYMMDD());
        holder.instructor.setText(classes.get(position).getIntructor());


        return view;
    }
}
