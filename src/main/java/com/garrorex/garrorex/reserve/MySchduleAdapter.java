/*
 * Binds the member's reservations to rows of a RecyclerView list. Each row's date, time span,
 * title, subtitle, club and status are built in onBindViewHolder from one reservation. The adapter
 * holds a reference to the caller's list, and RefreshData swaps in a new one and redraws every
 * row. Taps go to the listener given to setOnItemClickListener; until one is set, taps do nothing.
 * The type string passed at construction decides whether the status line shows the stored status
 * or only a waitlist mark.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.esporta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of My Schedule: one reservation of any type (personal training, court, class, pickleball)
 * with its day, time, what and where. type is "upcoming" or "history"; history rows show the
 * reservation's status.
 */
public class MySchduleAdapter extends RecyclerView.Adapter<MySchduleAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ReservationsDBOpenHelper.Reservation> list;
    private Fragment fragment;
    private String type;
    private OnItemClickListener onItemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, ReservationsDBOpenHelper.Reservation item);
    }

    public MySchduleAdapter(Context context, ArrayList<ReservationsDBOpenHelper.Reservation> list, Fragment fragment, String type) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Stores the new list reference as given, and notifyDataSetChanged redraws every row because
     * no per-item change is known.
     */
    public void RefreshData(ArrayList<ReservationsDBOpenHelper.Reservation> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date, time, title, subtitle, club, status;

        ViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.textView_date);
            time = (TextView) itemView.findViewById(R.id.textView_time);
            title = (TextView) itemView.findViewById(R.id.textView_title);
            subtitle = (TextView) itemView.findViewById(R.id.textView_subtitle);
            club = (TextView) itemView.findViewById(R.id.textView_club);
            status = (TextView) itemView.findViewById(R.id.textView_status);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reserve_adapter_myschedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ReservationsDBOpenHelper.Reservation item = list.get(position);

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MM/dd/yy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        // The end comes from reservationEndDate when it is positive, otherwise from the start plus
        // duration minutes: with duration 45 the end is reservationDate + 2,700,000 ms. The L
        // suffix keeps the product in long arithmetic.
        long end = item.reservationEndDate > 0 ? item.reservationEndDate : item.reservationDate + item.duration * 60000L;
        holder.date.setText(dateFormat.format(item.reservationDate));
        holder.time.setText(timeFormat.format(item.reservationDate) + " - " + timeFormat.format(end));

        // className is the default title; personal training, court and pickleball rows fall back
        // to a fixed label when it is null or empty, while class rows keep it as it is.
        String title = item.className;
        String subtitle = "";
        if (item.reservationType == ReservationsDBOpenHelper.typePT) {
            if (title == null || title.length() == 0)
                title = "Personal Training";
            if (item.instructorName != null && item.instructorName.length() > 0)
                subtitle = "with " + item.instructorName;
        } else if (item.reservationType == ReservationsDBOpenHelper.typeClass) {
            // Class rows show the instructor and append the spot, so spot "12" yields the
            // instructor name followed by " - Spot 12".
            subtitle = item.instructorName;
            if (item.SpotDisplayNumber != null && item.SpotDisplayNumber.length() > 0)
                subtitle += " - Spot " + item.SpotDisplayNumber;
        } else {
            // Every type other than personal training and class lands here, so it is labelled a
            // court unless it is pickleball, with the court name beneath.
            if (title == null || title.length() == 0)
                title = item.reservationType == ReservationsDBOpenHelper.typePickleball ? "Pickleball" : "Court";
            subtitle = item.courtName;
        }
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        // GONE rather than blank text, so an empty subtitle takes no space in the row.
        holder.subtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        holder.club.setText(item.clubName);

        String status = "";
        // History rows show the stored Status text; upcoming rows show "Waitlisted" only when
        // isWaitlisted is 1, and nothing otherwise.
        if ("history".equals(type)) {
            status = item.Status;
        } else if (item.isWaitlisted == 1) {
            status = "Waitlisted";
        }
        holder.status.setText(status);
        holder.status.setVisibility(status == null || status.length() == 0 ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and the position are read at click time, so a listener set after
                // binding still gets taps; item is the reservation bound here.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return list == null ? 0 : list.size();
    }
}
