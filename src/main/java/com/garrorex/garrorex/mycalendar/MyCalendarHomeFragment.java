/*
 * Lists the current customer's calendar events from the local WorkoutCalendar database and keeps
 * the list in step with DownloadWorkoutCalendarService. On every resume it registers a local
 * receiver for the service's response, shows the stored events, and starts the service with the
 * "refresh" action. Each response reloads the list from the database. Add opens
 * EventTypesDialogFragment with types parsed from a string array. A tapped event offers a note
 * editor or EventScanDialogFragment in "remove" mode. Saving a note writes the database, reloads
 * the list, then starts the service with "update".
 */
package com.garrorex.garrorex.mycalendar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.EventType;
import com.garrorex.app.WorkoutCalendarDBOpenHelper;
import com.garrorex.app.WorkoutItem;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadWorkoutCalendarService;

import java.util.ArrayList;

/**
 * The member's calendar events, newest first. Add starts the event type choice and the club scan;
 * tapping an event edits its note or removes it. The list follows the server after each calendar
 * service run.
 */
public class MyCalendarHomeFragment extends Fragment {

    ListView listviewEvents;
    TextView textviewEmpty;
    Button btnAddWorkout;
    /**
     * Replaced on every LoadData. Row clicks index this list, which is the same one the current
     * adapter shows, so positions line up.
     */
    ArrayList<WorkoutItem> events = new ArrayList<WorkoutItem>();
    /**
     * A new receiver is created in each onResume and removed in onPause, so responses are handled
     * only while the screen is in front.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mycal_home, container, false);

        listviewEvents = (ListView) v.findViewById(R.id.listviewEvents);
        textviewEmpty = (TextView) v.findViewById(R.id.textviewEmpty);
        btnAddWorkout = (Button) v.findViewById(R.id.btnAddWorkout);

        btnAddWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type list is rebuilt from resources on each tap.
                EventTypesDialogFragment.newInstance(GetEventTypes()).show(getParentFragmentManager(), null);
            }
        });

        listviewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowEventOptions(events.get(position));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LoadData();
            }
        };
        // Registered before LoadData and the service start, so a response to this run cannot
        // arrive unheard.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(DownloadWorkoutCalendarService.ACTION_RESP));
        LoadData();
        // Every resume asks the service to refresh, including the return from the add and remove
        // flows.
        StartCalendarService("refresh");
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * The types offered when adding an event, as "id|description" entries of mycal_event_types.
     */
    private ArrayList<EventType> GetEventTypes() {
        ArrayList<EventType> types = new ArrayList<EventType>();
        for (String entry : getResources().getStringArray(R.array.mycal_event_types)) {
            // The bar is escaped because split takes a regular expression. An entry "7|Swim" gives
            // id 7 and description "Swim". An entry without a bar, or with a non-numeric id,
            // throws.
            String[] parts = entry.split("\\|");
            EventType type = new EventType();
            type.EventTypeId = Integer.parseInt(parts[0]);
            type.EventDescription = parts[1];
            types.add(type);
        }
        return types;
    }

    private int CustomerId() {
        CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        // Without a saved customer record the id is 0, and that value is passed to the database
        // query as is.
        return customerBasic == null ? 0 : customerBasic.ID;
    }

    private void LoadData() {
        events = WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_SelectAll(CustomerId());
        listviewEvents.setAdapter(new EventAdapter(getActivity(), events));
        // The empty-state text is visible only when the query returned no events.
        textviewEmpty.setVisibility(events.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void StartCalendarService(String action) {
        Intent intent = new Intent(getActivity(), DownloadWorkoutCalendarService.class);
        intent.putExtra("action", action);
        getActivity().startService(intent);
    }

    private void ShowEventOptions(final WorkoutItem item) {
        String[] options = {"Edit Note", "Remove from Calendar"};
        new AlertDialog.Builder(getActivity())
                .setTitle(item.EventDescription)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is Edit Note, and any other choice is the removal option.
                        if (which == 0) {
                            EditNote(item);
                        } else {
                            // Removal goes through the scan dialog with the "remove" action
                            // instead of deleting here.
                            EventScanDialogFragment.newInstance(item, "remove").show(getParentFragmentManager(), null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void EditNote(final WorkoutItem item) {
        final EditText etNote = new EditText(getActivity());
        etNote.setText(item.Notes);
        new AlertDialog.Builder(getActivity())
                .setTitle("Note")
                .setView(etNote)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The note is trimmed before it is written to the database.
                        WorkoutCalendarDBOpenHelper.getInstance(getActivity()).WorkoutCalendar_UpdateNote(item, etNote.getText().toString().trim());
                        // The list is reloaded from the database so the new note shows before the
                        // service run started next reports back.
                        LoadData();
                        StartCalendarService("update");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    static class EventAdapter extends ArrayAdapter<WorkoutItem> {
        Context context;
        ArrayList<WorkoutItem> items;

        EventAdapter(Context context, ArrayList<WorkoutItem> items) {
            super(context, R.layout.mycal_home_listitem, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, and convertView is not reused.
            View row = LayoutInflater.from(context).inflate(R.layout.mycal_home_listitem, parent, false);
            WorkoutItem item = items.get(position);

            ((TextView) row.findViewById(R.id.textViewWorkoutName)).setText(item.EventDescription);
            // The date and time are joined by a space. For an event with an instructor, " - " and
            // the instructor's name are appended below.
            String time = Lib.formatDateMedium(item.StartDate) + " " + Lib.FormatTime(item.StartDate);
            // Workouts on one's own (type 3) have no instructor.
            if (item.EventTypeID != 3 && item.InstructorName != null && item.InstructorName.length() > 0) {
                time += " - " + item.InstructorName;
            }
            ((TextView) row.findViewById(R.id.textViewTimeInstructor)).setText(time);
            ((TextView) row.findViewById(R.id.textViewWorkoutLocation)).setText(item.ClubName);
            TextView tvNotes = (TextView) row.findViewById(R.id.textViewNotes);
            tvNotes.setText(item.Notes);
            // A null or empty note hides its line, so the row does not keep a blank gap.
            tvNotes.setVisibility(item.Notes == null || item.Notes.length() == 0 ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
