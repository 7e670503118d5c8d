/*
 * Adapter for the horizontal court row above the pickleball grid. It holds one selected index.
 * Binding highlights the row at that index with the primary color and white text, and draws the
 * other rows transparent. A tap moves the index, rebinds every row so the old highlight clears,
 * and reports the new index and its court to OnCourtSelected. The first value passed to
 * onCourtSelected is the list position, not an id read from the court.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.esporta.R;

import java.util.ArrayList;

/**
 * The row of courts above the pickleball grid. The selected court is highlighted; tapping a
 * court selects it and reports its position in the list.
 */
public class ReservePBCourtAdapter extends RecyclerView.Adapter<ReservePBCourtAdapter.ViewHolder> {

    private Context context;
    private ArrayList<PickleBallCourt> courts;
    /**
     * A position in courts. A value outside the list, such as -1, leaves every row unhighlighted.
     */
    private int selected;

    /**
     * Optional; when null, taps still move the highlight.
     */
    OnCourtSelected mOnCourtSelected = null;

    public interface OnCourtSelected {
        void onCourtSelected(int courtId, PickleBallCourt pickleBallCourt);
    }

    public void setOnCourtSelected(OnCourtSelected listener) {
        mOnCourtSelected = listener;
    }

    public ReservePBCourtAdapter(Context context, ArrayList<PickleBallCourt> courts, int selected) {
        this.context = context;
        this.courts = courts;
        this.selected = selected;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title1, title2;

        ViewHolder(View itemView) {
            super(itemView);
            title1 = (TextView) itemView.findViewById(R.id.txtTitle1);
            title2 = (TextView) itemView.findViewById(R.id.txtTitle2);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.reserve_adapter_pb_court, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        PickleBallCourt court = courts.get(position);
        holder.title1.setText(court.title1);
        holder.title2.setText(court.title2);

        // Colors are set on every bind because recycled rows keep the colors of their last court.
        boolean isSelected = position == selected;
        holder.itemView.setSelected(isSelected);
        holder.itemView.setBackgroundColor(isSelected ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.TRANSPARENT);
        int textColor = isSelected ? ContextCompat.getColor(context, R.color.White) : ContextCompat.getColor(context, R.color.noticeTextColor);
        holder.title1.setTextColor(textColor);
        holder.title2.setTextColor(textColor);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position instead of the bound one, since rows may
                // have moved. NO_POSITION is returned while the adapter is updating, and the tap
                // is ignored then.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                selected = pos;
                // Rebinds the whole list so that both the old and the new selected rows redraw.
                notifyDataSetChanged();
                if (mOnCourtSelected != null) {
                    mOnCourtSelected.onCourtSelected(pos, courts.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return courts.size();
    }
}
