/*
 * Lists workouts passed in by the caller and lets the user choose one to add to the calendar.
 * newInstance stores the list in the arguments, and onCreate reads it back. onCreateView wires the
 * row clicks and the two buttons, and onResume builds a fresh adapter over the list each time. The
 * choice is kept in each item's selected flag, which this class and the adapter both read and
 * write. Confirming saves the chosen item to the database, starts the download service with action
 * "add", and opens the calendar home screen.
 */
package com.garrorex.garrorex.mycalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.esporta.R;
import com.garrorex.services.DownloadWorkoutCalendarService;

import java.util.ArrayList;

public class ScanWorkoutListFragment extends Fragment {


    ScanWorkoutListAdapter adapter;
    ArrayList<WorkoutItem> list;
    ListView listviewWorkoutList;


    Button btn_yes;
    Button btn_no;

    WorkoutItem selected_item;

    /**
     * putSerializable needs the list and its WorkoutItem elements to be serializable when the
     * arguments are saved.
     */
    public static ScanWorkoutListFragment newInstance(ArrayList<WorkoutItem> classparameter) {
        ScanWorkoutListFragment f = new ScanWorkoutListFragment();
        Bundle args = new Bundle();
        args.putSerializable("MyCalendar_WORKOUTLIST", classparameter);
        f.setArguments(args);
        return f;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the list, when the activity is recreated, for example
        // on rotation.
        setRetainInstance(true);

        // Assumes the fragment was built through newInstance so that arguments exist. If the key
        // is absent, list stays null and LoadData sets no adapter.
        if (getArguments().getSerializable("MyCalendar_WORKOUTLIST") != null) {
            list = (ArrayList<WorkoutItem>) getArguments().getSerializable("MyCalendar_WORKOUTLIST");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mycal_scan_workoutlist, container, false);

        listviewWorkoutList = (ListView) v.findViewById(R.id.listviewWorkoutList);
        listviewWorkoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Uses the same rule as the adapter's UncheckAll. Tapping row 1 of three sets item
                // 1 and clears items 0 and 2.
                for (int i = 0; i < list.size(); i++) {

                    if(i != position ) {
                        list.get(i).setSelected(false);
                    }else
                    {
                        list.get(i).setSelected(true);
                    }
                }

                adapter.notifyDataSetChanged();
            }


        });

        btn_yes = (Button) v.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Scans every item, so if several are flagged the last one in the list is
                        // used.
                        for (int i = 0; i < list.size(); i++) {

                            if(list.get(i).selected)
                            {
                                selected_item=list.get(i);
                            }
                        }

                        if(selected_item!=null) {

                            // Saving comes first. The home activity then starts even if the save
                            // failed, because SaveData swallows its errors.
                            SaveData(selected_item);

                            Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                            startActivity(intent);


                        }else
                        {
                            Toast.makeText(getActivity(),"please select one", Toast.LENGTH_SHORT).show();
                        }



                    }
                });

        btn_no = (Button) v.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Finishes the host activity before opening the home screen, so Back does
                        // not return to this list.
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), MyCalendarHomeActivity.class);
                        startActivity(intent);

                    }
                });


        return v;


    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView, so the list view exists. It rebuilds the adapter on each
        // resume, which resets positionArray.
        LoadData();
    }

    /**
     * Writes the item through the helper's shared instance, then asks the service to download. Any
     * exception from either step is caught and dropped without notice.
     */
    private void SaveData(WorkoutItem item) {
        try {
            WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_Save(item);
            Intent intent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
            intent.putExtra("action", "add");
            getActivity().startService(intent);

        }
        catch (Exception e){

        }
    }



    private void LoadData() {

        // Null when the arguments held no list under the key.
        if (list != null) {
            adapter = new ScanWorkoutListAdapter(getActivity(), list);
            listviewWorkoutList.setAdapter(adapter);
        }
    }
}
