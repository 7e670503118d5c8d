/*
 * Adapts a list of AccountProfile sections to an ExpandableListView using the platform's simple
 * list layouts. Group rows show getTitle, and child rows show the entries of getListofValues.
 * Positions serve as ids, and child rows are not selectable.
 */
package com.garrorex.garrorex.membership;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.AccountProfile;

import java.util.ArrayList;

/**
 * Expandable list of the account profile: one group per section title, one child per "Key Value"
 * line of that section.
 */
public class MemberProfileAdapter extends BaseExpandableListAdapter {

    private FragmentActivity activity;
    private ArrayList<AccountProfile> profile;

    public MemberProfileAdapter(FragmentActivity activity, ArrayList<AccountProfile> profile) {
        this.activity = activity;
        // A null list shows no groups.
        this.profile = profile != null ? profile : new ArrayList<AccountProfile>();
    }

    @Override
    public int getGroupCount() {
        return profile.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section's value list sets its child count, so a section with an empty list expands
        // to nothing.
        return profile.get(groupPosition).getListofValues().size();
    }

    @Override
    public AccountProfile getGroup(int groupPosition) {
        return profile.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return profile.get(groupPosition).getListofValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused, and only its title text is rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Children use a different platform layout from groups, so the two are inflated
            // separately.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and do not respond to clicks.
        return false;
    }
}
