/*
 * Lets the user pick an activity from tabbed lists, one ViewPager page per activityType value. The
 * pager adapter creates an ActivityListFragment per page, passing the type's ordinal and the
 * workout type in its arguments. Each fragment loads the activities of its type from the workout
 * log database. A tap starts WorkoutEnterActivityActivity with newActivity set, the chosen
 * activity and the workout type, then finishes this screen.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.BaseActivityWorkoutJournal;
import com.google.android.material.tabs.TabLayout;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.WorkoutActivity;

import java.util.ArrayList;

/**
 * Picks the activity to add to the open workout (type 1) or template (type 2). The tabs list all
 * activities, exercises, cardio and exercises by body part; a tap opens the entry screen for a new
 * activity.
 */
public class WorkoutSelectActivity extends BaseActivityWorkoutJournal {

    /**
     * Taken from the "type" extra, 1 when absent, and handed to every page.
     */
    int workoutType = 1;
    ViewPager viewPager;
    SectionsPagerAdapter sectionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_select);
        menuAction = "Workout";

        workoutType = getIntent().getIntExtra("type", 1);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(sectionsAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * One page per activity filter, in the order of WorkoutLogDBOpenHelper.activityType.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page count comes from the enum, while titles are picked by the same position. The titles
         * array must therefore list one title per enum value, in the enum's order.
         */
        WorkoutLogDBOpenHelper.activityType[] types = WorkoutLogDBOpenHelper.activityType.values();
        String[] titles = {"All", "Exercise", "Cardio", "Body Part"};

        public SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page's fragment is resumed; the others stay
            // started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The ordinal is stored so the fragment can rebuild the enum value from its arguments
            // after recreation.
            return ActivityListFragment.newInstance(types[position].ordinal(), workoutType);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public static class ActivityListFragment extends Fragment {

        int workoutType;
        WorkoutLogDBOpenHelper.activityType type;
        ArrayList<WorkoutActivity> activities;

        /**
         * Arguments survive fragment recreation, unlike fields set after construction.
         */
        public static ActivityListFragment newInstance(int type, int workoutType) {
            Bundle args = new Bundle();
            args.putInt("activityType", type);
            args.putInt("type", workoutType);
            ActivityListFragment fragment = new ActivityListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.workout_select_list, container, false);
            // Turns the stored ordinal back into the enum value, which relies on the same values()
            // order as when it was stored.
            type = WorkoutLogDBOpenHelper.activityType.values()[getArguments().getInt("activityType")];
            workoutType = getArguments().getInt("type", 1);

            // Reloaded every time the view is created, including when the pager recreates a page's
            // view.
            activities = WorkoutLogDBOpenHelper.getInstance(getActivity()).getActivities(type);

            ListView lvActivities = (ListView) view.findViewById(R.id.lvActivities);
            lvActivities.setAdapter(new ActivityAdapter(getActivity(), activities));
            lvActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(getActivity(), WorkoutEnterActivityActivity.class);
                    intent.putExtra("newActivity", true);
                    // putExtra accepts the activity object only as Serializable or Parcelable,
                    // which WorkoutActivity must be for this to compile.
                    intent.putExtra("activity", activities.get(position));
                    intent.putExtra("type", workoutType);
                    startActivity(intent);
                    // Finishing the host removes the picker, so back from the entry screen skips
                    // it.
                    getActivity().finish();
                }
            });
            return view;
        }
    }

    static class ActivityAdapter extends ArrayAdapter<WorkoutActivity> {
        Context context;
        ArrayList<WorkoutActivity> items;

        ActivityAdapter(Context context, ArrayList<WorkoutActivity> items) {
            super(context, R.layout.workout_select_list_item, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is set on each call to overwrite
            // values from the earlier row.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.workout_select_list_item, parent, false);
            }
            WorkoutActivity activity = items.get(position);
            ((TextView) row.findViewById(R.id.tvName)).setText(activity.description);
            TextView tvBodyPart = (TextView) row.findViewById(R.id.tvBodyPart);
            tvBodyPart.setText(activity.bodyPart);
            // A null or empty body part hides the view with GONE instead of leaving a blank line.
            tvBodyPart.setVisibility(activity.bodyPart == null || activity.bodyPart.length() == 0 ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
