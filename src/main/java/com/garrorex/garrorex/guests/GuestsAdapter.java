/*
 * Binds a list of guests to list rows, showing each guest's full name and creation date, and lets
 * callers fetch a guest by index or remove one by guest id. The row layout id given to the
 * constructor is inflated for any row that arrives without a recycled view.
 */
package com.garrorex.garrorex.guests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrorex.api.VIPGuestBasic;
import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GuestsAdapter extends ArrayAdapter<VIPGuestBasic> {

    private int id;
    private ArrayList<VIPGuestBasic> guests;
    private LayoutInflater inflater = null;

    public GuestsAdapter(Context context, int layoutId, ArrayList<VIPGuestBasic> guests) {

        super(context, layoutId, guests);
        this.guests = guests;
        this.id = layoutId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public VIPGuestBasic get(int index) {
        VIPGuestBasic guest;

        if (index >= 0 && index < guests.size()) {
            guest = guests.get(index);
        } else {
            // An out-of-range index returns a new empty guest instead of throwing.
            guest = new VIPGuestBasic();
        }

        return guest;

    }

    public void removeGuest(int guestId) {

        for (int i = 0; i < guests.size(); i++) {
            // Only the first guest with a matching id is removed, and the list is redrawn even
            // when no id matched.
            if (guests.get(i).GuestID == guestId) {
                guests.remove(i);
                break;
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        try {
            // A new row is inflated only when no recycled row is given; a recycled row is refilled
            // below.
            if (vi == null)
                vi = inflater.inflate(id, parent, false);

            TextView txtName = (TextView) vi.findViewById(R.id.txtGuestName);
            TextView txtCreateDate = (TextView) vi.findViewById(R.id.txtGuestCreateDate);

            final VIPGuestBasic guest = guests.get(position);
            // Both names are trimmed before being joined with a single space.
            txtName.setText(guest.FirstName.trim() + " " + guest.LastName.trim());

            // format the date
            SimpleDateFormat dt = new SimpleDateFormat("M/d/yyyy");
            // The pattern prints the month and day without leading zeros.
            txtCreateDate.setText(String.valueOf(dt.format(guest.CreateDate)));

        } catch (Exception e) {
            //TODO: log the exception
        }

        return vi;
    }

}
