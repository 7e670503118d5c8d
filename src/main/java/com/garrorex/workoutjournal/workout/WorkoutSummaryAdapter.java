package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivityData;
import com.garrorex.workoutjournal.data.WorkoutSetData;
import com.garrorex.workoutjournal.data.WorkoutType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Groups workout activities under headers by activity type name. rowKeys maps each adapter
 * position to either a header row or an item row.
 */
public class WorkoutSummaryAdapter extends RecyclerView.Adapter<WorkoutSummaryAdapter.ViewHolder> {

	/**
	 * One row. Header rows use id as an index into sectionTitles and have sectionId -1. Item rows
	 * use id as an index into items and sectionId as an index into sections.
	 */
	private class Key {
		public int id;
		public boolean isHeader;
		public int sectionId;

		public Key() {}

		public Key(int id_, boolean isHeader_, int sectionId_) {
			this.id = id_;
			this.isHeader = isHeader_;
            this.sectionId = sectionId_;
		}
	}

	/**
	 * One per item, not one per category. id is the activity id, typeId and name come from the
	 * activity's type, and WorkoutActivityID links back to the item.
	 */
	private class Section {
		public int id;
		public int typeId;
		public String name;
        String WorkoutActivityID;

		public Section() {}

		public Section(int id_, int typeId_, String name_, String _workoutActivityID) {
			this.id = id_;
			this.typeId = typeId_;
			this.name = name_;
            this.WorkoutActivityID = _workoutActivityID;
		}
	}

	ArrayList<WorkoutActivityData> items;
	Context context;
	int headerLayoutId;
	int layoutId;
	LayoutInflater inflater;
	WorkoutLogDBOpenHelper db;

	private ArrayList<Key> rowKeys = new ArrayList<Key>();
	private ArrayList<String> sectionTitles = new ArrayList<String>();
	ArrayList<Section> sections = new ArrayList<Section>();

	private OnClickListener onItemClickListener;

	public interface OnClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(final OnClickListener mItemClickListener) {
		this.onItemClickListener = mItemClickListener;
	}


	public WorkoutSummaryAdapter(Context context_, int headerLayoutId_,
			int layoutId_, ArrayList<WorkoutActivityData> items_) {
		this.items = items_;
		this.context = context_;
		this.headerLayoutId = headerLayoutId_;
		this.layoutId = layoutId_;

		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}


	//creates or inflates row layout & returns viewholder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType equals the position (see getItemViewType), so the key is looked up by it. The
		// header title is set here at creation as well as in onBindViewHolder.
		Key key = rowKeys.get(viewType);
		View view;

		if (key.isHeader) {
			view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
			TextView textView = (TextView) view.findViewById(R.id.txtTitle);
			textView.setText(sectionTitles.get(key.id));
		}
		else {
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}

		return new ViewHolder(view, key.isHeader);
	}

	public void addItem(WorkoutActivityData item, int position) {
		items.add(position, item);
		init();
		// Rows shift across headers after init, and a header may be added with the item, so the
		// whole list is refreshed instead of a single insert.
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// The row key's id is the index into items, not the adapter position.
		items.remove(rowKeys.get(position).id);

		// Two rows means one header and its only item, and both go.
		if (rowKeys.size() == 2) {
			init();
			notifyItemRangeRemoved(0, 2);
		} else if (rowKeys.get(position - 1).isHeader) {
			// The item sat right after its header. If the next row is another header or there is
			// no next row, that header is now empty and is removed as well.
			if (rowKeys.size() > (position + 1)) {
				if (rowKeys.get(position + 1).isHeader) {
					init();
					notifyItemRemoved(position);
					notifyItemRemoved(position - 1);
				} else {
					init();
					notifyItemRemoved(position);
				}
			} else {
				init();
				notifyItemRemoved(position);
				notifyItemRemoved(position - 1);
			}
		} else {
			init();
			notifyItemRemoved(position);
		}

		// update the whole list
		notifyItemRangeChanged(0, rowKeys.size());
	}

	public void moveItem(int fromPosition, int toPosition) {
		WorkoutActivityData workoutActivityData = items.get(fromPosition);
		items.remove(fromPosition);
		items.add(toPosition, workoutActivityData);
		init();
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	//If you have a list that contains a model that has more than one view types, override this
	public int getItemViewType(int position) {
		// Every position is its own view type, so holders are never shared between positions.
		// onCreateViewHolder depends on this to read rowKeys by viewType.
		return position;
	}

	//Take the data from the list and add it to the row in onbindviewholder
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		try {
			Key key = rowKeys.get(position);

			if (key.isHeader) {
				holder.txtTitle.setText(sectionTitles.get(key.id));
			} else {
				WorkoutActivityData workoutActivityData = items.get(key.id);

				// The number is the index in items plus one, so it follows items order rather than
				// the sorted display order.
				holder.tvLineNumber.setText((key.id + 1) + ".");
                Section section = sections.get(key.sectionId);


                //THIS IS WHERE THE TITLE CAN BE CHANGED AS WELL AS WHAT DATA IS DISPLAYED FOR A WORKOUT

                if (section.typeId == 1) {
                    // Type 1 sums the question 60 durations of every set, in minutes, and appends
                    // the total when it is above zero. For example, sets giving 20 and 15 show
                    // "Description - 35".
                    int totalMinutes = 0;
                    for (int s = 0; s < workoutActivityData.WorkoutSets.size(); s++) {
                        WorkoutSetData set = workoutActivityData.WorkoutSets.get(s);

                        // Is the duration a metric?
                        for (int r = 0; r < set.WorkoutResponses.size(); r++) {
                            // Question 60 holds a duration.
                            if (set.WorkoutResponses.get(r).QuestionID == 60) {
                                totalMinutes = totalMinutes + Lib.timeToMinutes(set.WorkoutResponses.get(r).TextValue);
                            }
                        }
                    }

                    if (totalMinutes > 0) {
                        holder.txtTitle.setText(workoutActivityData.Description + " - " + totalMinutes);
                    } else {
                        holder.txtTitle.setText(workoutActivityData.Description);
                    }
                }

                // Type 2 shows the body part when it is non-empty, then the description and the
                // set count. "Set" is used only for exactly one set.
                if (section.typeId == 2) {
                    String bodyPart = db.getBodyPart(workoutActivityData.ActivityID);
                    String sets = " Set";
                    if (workoutActivityData.WorkoutSets.size() == 1) {
                        sets = " Set";
                    } else {
                        sets = " Sets";
                    }

                    if (bodyPart.length() > 0) {
                        holder.txtTitle.setText(bodyPart + " - " + workoutActivityData.Description + " - " + workoutActivityData.WorkoutSets.size() + sets);
                    } else {
                        holder.txtTitle.setText(workoutActivityData.Description + " - " + workoutActivityData.WorkoutSets.size() + sets);
                    }
                }
			}
		} catch (Exception ex) {
            // Any bind failure is only logged, and the row keeps whatever it showed before.
            String msg = ex.getMessage();
            Log.d("krg", "WorkoutSummaryAdapter: Error: " + msg);
        }
	}

	/**
	 * Rebuilds sections and rowKeys from items and runs after every change to items. It also
	 * obtains the database helper, so db is ready before any bind.
	 */
	private void init() {
		rowKeys.clear();
		sections.clear();
        db = WorkoutLogDBOpenHelper.getInstance(context);

        // Build up a list of sections and their metadata.
        for(int i=0; i<items.size(); i++) {
            WorkoutActivityData item = items.get(i);
            WorkoutType type = db.getActivityType(item.ActivityID);
            sections.add(new Section(item.ActivityID, type.id, type.name, item.WorkoutActivityID));
        }

        // Sort by the section or category name.
        Collections.sort(sections, new Comparator<Section>() {
            public int compare(Section s1, Section s2) {
                return s1.name.compareTo(s2.name);
            }
        });

        // Once the sections are sorted we can finally build up the sub menu list and the rowkeys.
		String sectionName = "";
		for (int i = 0; i < sections.size(); i++) {
		    // if category != this item category then this is the start of a new category.
			if (!sectionName.equals(sections.get(i).name)) {
			    // set the name of the category.
				sectionName = sections.get(i).name;
                // Add the category to the list of unique section titles.
				sectionTitles.add(sectionName);
				//indicate this row is the header row of this category
				rowKeys.add(new Key(sectionTitles.size() - 1, true, -1));
			}

            // Finds the item by WorkoutActivityID. The first match wins, so duplicate ids all map
            // to the first item.
            for(int ii=0; ii<items.size(); ii++) {
                if (sections.get(i).WorkoutActivityID.equals(items.get(ii).WorkoutActivityID)) {
                    rowKeys.add(new Key(ii, false, i));
                    break;
                }
            }
		}
	}

	/**
	 * Returns null for header rows and for out-of-range positions.
	 */
	public WorkoutActivityData getItem(int position) {
		if (position >= 0 && position < rowKeys.size()) {
			Key key = rowKeys.get(position);
			if (key.isHeader) {
				return null;
			} else {
				return items.get(key.id);
			}
		} else {
			return null;
		}
	}

	// total number of rows
	@Override
	public int getItemCount() {
		return rowKeys.size();
	}

	// stores and recycles views as they are scrolled off screen
	//To access the Android view you want to modify, grab the views from the ViewHolder
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView txtTitle;
		public TextView tvLineNumber;

		public ViewHolder(View itemView, boolean isHeader_) {
			super(itemView);
			txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
			tvLineNumber = (TextView) itemView.findViewById(R.id.tvLineNumber);

			// If an onItemClickLister is set then we subscribe to click events.
			if (onItemClickListener != null && !isHeader_) {
				itemView.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			if(onItemClickListener != null) {
				// Reports the adapter position, which counts headers. Use getItem or
				// getItemPosition to map it to items.
				onItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

	/**
	 * For an item row this is the index into items. For a header row it is the index into
	 * sectionTitles.
	 */
	public int getItemPosition(int index) {
		Key key = rowKeys.get(index);
		return key.id;
	}

	/**
	 * Positions past the end count as non-headers. A negative index throws.
	 */
	public boolean isHeader(int index) {
		if (rowKeys.size() > index) {
			Key key = rowKeys.get(index);
			return key.isHeader;
		} else {
			return false;
		}
	}
}
