/*
 * Turns a copied list of ClassSchedule rows into reserve_class_row views. Each row shows the start
 * time with its duration, a substitute class name when one applies, the optional club name and
 * address, and a status line from statusText. Tapping a row starts FindClassDescriptionActivity
 * with the class, its schedule, the fromClubDB flag and the selected date. RefreshData swaps in a
 * new copy and redraws every row.
 */
package com.garrorex.garrorex.reserve;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclass.FindClassDescriptionActivity;

import java.util.ArrayList;

/**
 * Rows of a club's class schedule for one date. A row opens the class detail, which carries the
 * reserve, waitlist and spot actions.
 */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ViewHolder> {

    FragmentActivity activity;
    ArrayList<ClassSchedule> classList;
    String strDateSelected;
    boolean fromClubDB;
    boolean showClubInfo;

    /**
     * fromClubDB marks rows loaded from the local club database, which carry no reservation
     * state. showClubInfo adds the club name and address to each row.
     */
    public ClassAdapter(FragmentActivity activity, ArrayList<ClassSchedule> classList, String strDateSelected, boolean fromClubDB, boolean showClubInfo) {
        this.activity = activity;
        // Copied, so adding to or removing from the caller's list does not change what the adapter
        // shows until RefreshData is called.
        this.classList = new ArrayList<>(classList);
        this.strDateSelected = strDateSelected;
        this.fromClubDB = fromClubDB;
        this.showClubInfo = showClubInfo;
    }

    /**
     * Returns the adapter's own copy, not the caller's list; changes made through it appear only
     * when rows are next bound or a notify method is called.
     */
    public ArrayList<ClassSchedule> getClassList() {
        return classList;
    }

    /**
     * Click handlers read this field when tapped, so they see the new value at once, but status
     * text changes only when rows are rebound.
     */
    public void setFromClubDB(boolean fromClubDB) {
        this.fromClubDB = fromClubDB;
    }

    public void RefreshData(ArrayList<ClassSchedule> list) {
        // notifyDataSetChanged redraws every row, since the new list may differ at any position.
        classList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtClassTime;
        TextView txtClassName;
        TextView txtInstructor;
        TextView txtClub;
        TextView txtStatus;

        public ViewHolder(View v) {
            super(v);
            txtClassTime = v.findViewById(R.id.txtRowClassTime);
            txtClassName = v.findViewById(R.id.txtRowClassName);
            txtInstructor = v.findViewById(R.id.txtRowInstructor);
            txtClub = v.findViewById(R.id.txtRowClub);
            txtStatus = v.findViewById(R.id.txtRowStatus);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reserve_class_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ClassSchedule cs = classList.get(position);
        AerobicClass ac = cs.aerobicClass;

        holder.txtClassTime.setText(ac.getStartTime() + " (" + ac.getDuration() + " min)");
        // The substitute class name replaces the scheduled name only when the class is flagged as
        // a substitute and that name is non-empty.
        if (ac.isSubstituteClass() && ac.getSubstituteClassName() != null && ac.getSubstituteClassName().length() > 0)
            holder.txtClassName.setText(ac.getSubstituteClassName());
        else
            holder.txtClassName.setText(ac.getClassName());

        if (ac.getSubstituteName() != null && ac.getSubstitute().length() > 0)
            holder.txtInstructor.setText(ac.getSubstitute());
        else
            holder.txtInstructor.setText(ac.getIntructorName());

        if (showClubInfo) {
            holder.txtClub.setVisibility(View.VISIBLE);
            // A null address becomes empty, so the newline is added only when there is an address
            // to show.
            String address = ac.getclubAddress() == null ? "" : ac.getclubAddress();
            holder.txtClub.setText(ac.getclubname() + (address.length() > 0 ? "\n" + address : ""));
        } else {
            holder.txtClub.setVisibility(View.GONE);
        }

        holder.txtStatus.setText(statusText(cs));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FindClassDescriptionActivity.class);
                intent.putExtra("classDetail", cs.aerobicClass);
                intent.putExtra("classSchedule", cs);
                intent.putExtra("fromClubDB", fromClubDB);
                intent.putExtra("dateSelected", strDateSelected);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Rows from the club database have no reservation state and show no status.
     */
    private String statusText(ClassSchedule cs) {
        // Checks run in priority order: canceled beats everything; then club-database rows get no
        // status; then a booking, with its spot when known; then a waitlist entry; then
        // non-reservable classes; then remaining capacity; and last a full class. For example,
        // AvailableCapacity 1 gives "1 spot left", 3 gives "3 spots left", and 0 on a reservable
        // class gives the waitlist text.
        if (cs.IsClassCanceled || cs.aerobicClass.isCancelled())
            return "Canceled";
        if (fromClubDB)
            return "";
        if (cs.ClassReservationID > 0) {
            if (cs.SpotDisplayNumber != null && cs.SpotDisplayNumber.length() > 0)
                return "Booked - Spot " + cs.SpotDisplayNumber;
            return "Booked";
        }
        if (cs.ClassWaitListID > 0)
            return "Waitlisted";
        if (!cs.IsCanReserve)
            return "";
        if (cs.AvailableCapacity > 0)
            return cs.AvailableCapacity + (cs.AvailableCapacity == 1 ? " spot left" : " spots left");
        return "Class full - waitlist open";
    }

    @Override
    public int getItemCount() {
        return classList.size();
    }
}
