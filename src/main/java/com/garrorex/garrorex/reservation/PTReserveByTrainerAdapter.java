/*
 * Backs an expandable list in which each group is one PTFullSchedule day for a trainer and each
 * child is one of that day's PTAvailableSchedule slots. Group headers show the day's MM-dd-yyyy
 * string reformatted in long form. Child rows show the slot time plus 50- and 25-minute booking
 * areas, whose visibility follows the stored CustomerBasic. Tapping a booking area writes the
 * duration and long date into the slot and wraps it with the trainer's name and picture in a
 * PTTrainerDialog. It then opens PTReserveConfirmDialogFragment with the owning fragment as target
 * under request code 2000.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.api.CustomerBasic;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.reserve.PTAvailableSchedule;
import com.garrorex.garrorex.reserve.PTFullSchedule;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PTReserveByTrainerAdapter extends BaseExpandableListAdapter{
	private Context context;
	private ArrayList<PTFullSchedule> schedule;
	Util util;
	/**
	 * Loaded once in the constructor; getChildView reloads its own copy on each bind instead of
	 * reading this field.
	 */
	CustomerBasic customerBasic;
	private Fragment fragment;

	public PTReserveByTrainerAdapter(Context context, ArrayList<PTFullSchedule> schedule, Fragment fragment){
        this.context = context;
        this.schedule = schedule;
        this.fragment = fragment;

        util = new Util();
        customerBasic = (CustomerBasic)util.LoadObject(context, "CustomerBasic");
    }
	
	/**
	 * Header and child rows keep their views in separate holder types, each stored in the view's
	 * tag on first inflation.
	 */
	static class HeaderViewHolder{
        TextView dateTextView;
    }

    static class ChildViewHolder{
        TextView timeTextView;
        RelativeLayout FiftyMinuteLayout, TwentyFiveMinuteLayout;
    }
	
    @Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        final  HeaderViewHolder holder;
        if (convertView != null){
            holder = (HeaderViewHolder) convertView.getTag();
        }
        else{
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reservation_adapter_ptbytrainerheader, parent, false);
            holder = new HeaderViewHolder();

            holder.dateTextView = (TextView)convertView.findViewById(R.id.textView_header);
            convertView.setTag(holder);
        }

        // A string in MM-dd-yyyy form is shown as weekday, month name, day and year in the default
        // locale; anything that fails to parse is shown as given.
        PTFullSchedule obj = schedule.get(groupPosition);
        try {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
            Date d = df.parse(obj.date);
            holder.dateTextView.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(d));
        }
        catch (Exception e){
            holder.dateTextView.setText(obj.date);
        }
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;

        if (convertView != null){
            holder = (ChildViewHolder) convertView.getTag();
        }
        else{
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.reservation_adapter_ptbytrainerchild, parent, false);
            holder = new ChildViewHolder();

            holder.timeTextView = (TextView)convertView.findViewById(R.id.textView_time);
            holder.FiftyMinuteLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_reserve50);
            holder.TwentyFiveMinuteLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_reserve25);
            convertView.setTag(holder);
        }

        // The slot and its group both come from the same schedule list, so groupPosition and
        // childPosition must be in range for the counts reported below.
        final PTAvailableSchedule obj = schedule.get(groupPosition).schedule.get(childPosition);
        final PTFullSchedule obj2 = schedule.get(groupPosition);
        // All binding below depends on parsing obj2.date. If binding throws, the row shows this
        // slot's time with both booking layouts hidden.
        try {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
            Date d = df.parse(obj2.date);
            final String formatedDate = new SimpleDateFormat("EEEE, MMMM d, yyyy").format(d);
            // Reads the stored customer on every child bind, so values saved elsewhere show up the
            // next time a row is drawn.
            CustomerBasic customer = (CustomerBasic) new Util().LoadObject(context, "CustomerBasic");

	        holder.timeTextView.setText(obj.time);

            // The session totals set the first visibility, and the per-session values override it
            // when either is above zero. With Total60MinSessions=3 and PerSessionPt25=1 as the
            // only non-zero values, the 50-minute area ends hidden and the 25-minute area shown.
            if (customer.Total60MinSessions > 0){
                holder.FiftyMinuteLayout.setVisibility(View.VISIBLE);
            }
            else{
                holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
            }
            if (customer.Total30MinSessions > 0){
                holder.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
            }
            else{
                holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
            }
            if (customer != null && (customer.PerSessionPt50 > 0 || customer.PerSessionPt25 > 0)) {
                if (customer.PerSessionPt50 > 0) {
                    holder.FiftyMinuteLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
                }
                if (customer.PerSessionPt25 > 0) {
                    holder.TwentyFiveMinuteLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
                }
            }

            // A new wrapper is built on each bind, but its schedule field references the list's
            // PTAvailableSchedule, so the duration and date set on tap land on that slot.
            final PTTrainerDialog dialog = new PTTrainerDialog();
            dialog.schedule = obj;
            dialog.trainerName = schedule.get(groupPosition).trainerName;
            dialog.trainerPhoto = schedule.get(groupPosition).trainerPicture;

            // The same wrapper is the tag of both areas, so the listeners read it from the tapped
            // view rather than from the recycled holder.
            holder.FiftyMinuteLayout.setTag(dialog);
            holder.FiftyMinuteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Lib.WarnIfNoConnection())
                    {
                        AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
                        PTTrainerDialog returnVal = (PTTrainerDialog) v.getTag();

                        FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
                        // formatedDate is captured from this bind's parse, so the dialog receives
                        // the long date of the group the row belongs to.
                        returnVal.schedule.duration = 50;
                        returnVal.schedule.formatedDate = formatedDate;
                        PTReserveConfirmDialogFragment reserveConfirmPT = PTReserveConfirmDialogFragment.newInstance(returnVal);
                        reserveConfirmPT.setTargetFragment(fragment, 2000);
                        reserveConfirmPT.show(fm, null);
                    }
                }
            });

            holder.TwentyFiveMinuteLayout.setTag(dialog);
            holder.TwentyFiveMinuteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Lib.WarnIfNoConnection())
                    {
                        AnalyticsLib.TrackScreenEvent("Reserve_PT_SelectTrainer_SelectDateTime");
                        PTTrainerDialog returnVal = (PTTrainerDialog) v.getTag();

                        FragmentManager fm = ((BaseActivity) context).getSupportFragmentManager();
                        // Same flow as the 50-minute area, with duration 25.
                        returnVal.schedule.duration = 25;
                        returnVal.schedule.formatedDate = formatedDate;
                        PTReserveConfirmDialogFragment reserveConfirmPT = PTReserveConfirmDialogFragment.newInstance(returnVal);
                        reserveConfirmPT.setTargetFragment(fragment, 2000);
                        reserveConfirmPT.show(fm, null);
                    }
                }
            });
        }
        catch (Exception e){
            holder.timeTextView.setText(obj.time);
            holder.FiftyMinuteLayout.setVisibility(View.INVISIBLE);
            holder.TwentyFiveMinuteLayout.setVisibility(View.INVISIBLE);
        }
		return convertView;

	}

	@Override
	public int getGroupCount() {
		// The group count is the number of PTFullSchedule entries, and each group's child count is
		// the size of its own schedule list.
		return schedule.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return schedule.get(groupPosition).schedule.size();
	}

	@Override
	public PTFullSchedule getGroup(int groupPosition) {
		return schedule.get(groupPosition);
	}

	@Override
	public PTAvailableSchedule getChild(int groupPosition, int childPosition) {
		return schedule.get(groupPosition).schedule.get(childPosition);
	}

	/**
	 * Every group and child reports id 0 and hasStableIds returns false, so the list cannot rely
	 * on ids to track rows across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps reach only the two booking areas' own listeners.
		return false;
	}

}
