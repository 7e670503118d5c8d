/*
 * Binds each WorkoutActivityData to a card showing a line number, description, optional notes and
 * a nested repeater of its sets. Each bind builds a fresh WorkoutSummarySetAdapter for that
 * activity's WorkoutSets, and that adapter in turn builds a WorkoutSummaryMetricsAdapter for each
 * set's responses. The adapter holds the caller's list by reference, so addItem, removeItem and
 * moveItem change that same list before notifying the RecyclerView. Clicks reach the listener only
 * if it was set before the view holders were created.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g2.lib.G2Repeater;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.WorkoutActivityData;

import java.util.ArrayList;

public class WorkoutSummaryDetailAdapter extends RecyclerView.Adapter<WorkoutSummaryDetailAdapter.ViewHolder> {

	ArrayList<WorkoutActivityData> items;
	Context context;
	int layoutId;
	
	/**
	 * Typed with WorkoutSummaryAdapter's listener interface, so callers hand over the same
	 * listener type for both adapters.
	 */
	private WorkoutSummaryAdapter.OnClickListener onItemClickListener;
	
    public interface OnClickListener {
        void onItemClick(View view, int position);
    }
    
    /**
     * Call this before rows are created, because each ViewHolder checks for a listener only in its
     * constructor.
     */
    public void setOnItemClickListener(final WorkoutSummaryAdapter.OnClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
	
	    
	public WorkoutSummaryDetailAdapter(Context context_, int layoutId_, ArrayList<WorkoutActivityData> items_) {
		// Kept as the caller's own list, so outside changes show up here only after a notify call.
		this.items = items_;
		this.context = context_;
		this.layoutId = layoutId_;	
	}

	//creates or inflates row layout & returns viewholder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	    
	    // Runs on the parent each time a holder is created, so the RecyclerView's children cannot
	    // take focus.
	    parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
	    return new ViewHolder(view);
	}
	
	public void addItem(WorkoutActivityData item, int position) {
		items.add(position, item);
		notifyItemInserted(position);
        // Labels are position + 1, so an insert shifts the numbers of later rows; for example,
        // inserting at 0 turns every old "1." into "2.", which is why every row is rebound.
        notifyItemRangeChanged(0, items.size());
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyItemRemoved(position);
        // Rebinds from the removed position onward so the numbering closes the gap; removing
        // position 1 of 5 turns the old labels 3, 4 and 5 into 2, 3 and 4.
        notifyItemRangeChanged(position, items.size());
	}

	public void moveItem(int fromPosition, int toPosition) {
		final WorkoutActivityData model = items.get(fromPosition);
		items.remove(fromPosition);
		items.add(toPosition, model);
		// The item is removed first, so toPosition indexes the shortened list, which matches
		// RecyclerView's move semantics.
		notifyItemMoved(fromPosition, toPosition);
	}


	@Override
	//If you have a list that contains a model that has more than one view types, override this
	public int getItemViewType(int position) {
		// Every position gets its own view type, so a holder is never recycled into a different
		// position.
		return position;
	}
	
	// Take the data from the list an adds it to the row
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
        try
        {
            WorkoutActivityData workoutActivityData = items.get(position);
            holder.tvLineNumber.setText((position + 1) + ".");
        }
        catch(Exception ex)
        {

        }

        WorkoutActivityData workoutActivityData = items.get(position);
        holder.tvLineNumber.setText((position + 1) + ".");
        holder.tvTitle.setText(workoutActivityData.Description);

		// Notes must be non-null; text that is empty or only whitespace hides the notes view.
		if (workoutActivityData.Notes.trim().length() == 0) {
			holder.tvNotes.setVisibility(View.GONE);
		} else {
			holder.tvNotes.setVisibility(View.VISIBLE);
			holder.tvNotes.setText("Notes: " + workoutActivityData.Notes);
		}

	    WorkoutSummarySetAdapter customGroupAdapter = new WorkoutSummarySetAdapter(context, R.layout.workout_detail_list_set, workoutActivityData.WorkoutSets);
	    holder.g2Repeater.setAdapter(customGroupAdapter);
	    
	    // Keeps the nested set list from handling clicks itself.
	    holder.g2Repeater.setClickable(false);
	}

	public WorkoutActivityData getItem(int position)
	{
		return items.get(position);
	}
	
	// total number of rows
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	// stores and recycles views as they are scrolled off screen
	//To access the Android view you want to modify, grab the views from the ViewHolder
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView tvTitle;
		public TextView tvLineNumber;
		public TextView tvNotes;
		public G2Repeater g2Repeater;
	    
	    public ViewHolder(View itemView) {
	      super(itemView); 
	      tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
	      tvLineNumber = (TextView) itemView.findViewById(R.id.tvLineNumber);
		  tvNotes = (TextView) itemView.findViewById(R.id.tvNotes);
	      g2Repeater = (G2Repeater)itemView.findViewById(R.id.g2Repeater);

		  if (onItemClickListener != null) {  
			  itemView.setOnClickListener(this);
		  }
	    }

		@Override
	    public void onClick(View v) {
			if(onItemClickListener != null) {  
				// getAdapterPosition gives the row's current position, which can be
				// RecyclerView.NO_POSITION while a layout change is pending.
				onItemClickListener.onItemClick(v, getAdapterPosition());  
			}
	    }
	}
}
