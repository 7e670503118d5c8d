/*
 * Shows favorite instructors from a list shared with ArrayAdapter. setList replaces its contents
 * in place, removeInstructor drops entries by ID, and getView fills the name and title into
 * recycled or newly inflated rows.
 */
package com.garrorex.garrorex.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.app.Instructor;
import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * Favorite instructor rows: name and title. The list given is the one shown, in its order.
 */
public class FavoritesInstructorsListAdapter extends ArrayAdapter<Instructor> {

    private ArrayList<Instructor> instructors;
    private int resource;

    public FavoritesInstructorsListAdapter(Context context, int resource, ArrayList<Instructor> items) {
        super(context, resource, items);
        this.resource = resource;
        instructors = items;
    }

    public Instructor get(int position) {
        return instructors.get(position);
    }

    public ArrayList<Instructor> getList() {
        return instructors;
    }

    public void setList(ArrayList<Instructor> list) {
        // Copying first keeps setList(getList()) from clearing its own source.
        ArrayList<Instructor> copy = new ArrayList<>(list);
        instructors.clear();
        instructors.addAll(copy);
        notifyDataSetChanged();
    }

    public void removeInstructor(int instructorId) {
        // Backwards, so every entry with that ID is removed, duplicates included, without skipping
        // any.
        for (int i = instructors.size() - 1; i >= 0; i--) {
            if (instructors.get(i).Id == instructorId)
                instructors.remove(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates the layout passed to the constructor.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Instructor instructor = instructors.get(position);
        ((TextView) v.findViewById(R.id.tvFavoriteInstructorName)).setText(instructor.Name);
        ((TextView) v.findViewById(R.id.tvFavoriteInstructorTitle)).setText(instructor.Title);
        return v;
    }
}
