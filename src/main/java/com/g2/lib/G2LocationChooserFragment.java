/*
 * Runs a full-screen dialog for choosing one spot in a class room. newInstance puts the schedule
 * id and class time in the arguments. onCreateView reads them, wires Save and Cancel and either
 * starts GetRoomData or, when room data is already held, draws it at once. GetRoomData calls
 * Lib.GetSpotBookingRoomData through G2AsyncTask, and showRoom fits the room to the screen width,
 * hands it to the G2LocationChooser and adopts a spot the data marks selected. Taps flow from the
 * chooser to selectSpot, which keeps the id and name and enables Save.
 */
package com.g2.lib;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.SpotBookingRoomData;
import com.garrorex.esporta.R;

/**
 * Full-screen spot picker for a class with spot booking. It loads the room of the class
 * schedule from the server; tapping a free spot selects it and reports it through OnSelect,
 * Save reports the selected spot through OnSave and Cancel through OnCancel.
 */
public class G2LocationChooserFragment extends DialogFragment {

    int scheduleId;
    long classTime;
    String title = "";
    SpotBookingRoomData roomData;
    /**
     * 0 stands for no spot; Save turns on only when this is above 0 or after a tap selects a spot.
     */
    int selectedSpotId = 0;
    String selectedSpotName = "";

    G2LocationChooser locationChooser;
    TextView tvTitle;
    TextView tvRoom;
    TextView tvMessage;
    ProgressBar pBar;
    Button btnSave;

    /**
     * Id and time go in the arguments bundle, which survives recreation of the fragment; the title
     * and listeners are plain fields and do not.
     */
    public static G2LocationChooserFragment newInstance(int classScheduleId, long classTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", classScheduleId);
        bundle.putLong("classTime", classTime);
        G2LocationChooserFragment fragment = new G2LocationChooserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnSelect {
        void onSelect(int SpotId, String SpotName);
    }

    public interface OnSave {
        /**
         * Receives the selected spot id and the loaded room's name, or "" when no room data is
         * held.
         */
        void onSave(int SpotId, String strLevel);
    }

    public interface OnCancel {
        void onCancel();
    }

    OnSelect mOnSelect = null;
    OnSave mOnSave = null;
    OnCancel mOnCancel = null;

    public void setOnSelect(OnSelect onSelect) {
        mOnSelect = onSelect;
    }

    public void setOnSave(OnSave onSave) {
        mOnSave = onSave;
    }

    public void setOnCancel(OnCancel onCancel) {
        mOnCancel = onCancel;
    }

    /**
     * Opens the picker over the activity. cancelable lets Back and outside taps close it.
     */
    public void show(FragmentActivity activity, boolean cancelable, String title) {
        this.title = title;
        setCancelable(cancelable);
        show(activity.getSupportFragmentManager(), G2LocationChooserFragment.class.getName());
    }

    /**
     * dismissAllowingStateLoss closes even after the activity has saved its state; any exception
     * is swallowed.
     */
    public void hide() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception ex) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout has its own title view, so the window's title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Run in onStart, after the dialog has a window, to stretch it over the whole screen.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scheduleId = getArguments().getInt("scheduleId");
        classTime = getArguments().getLong("classTime");

        View v = inflater.inflate(R.layout.g2_location_chooser_fragment, container, false);
        tvTitle = v.findViewById(R.id.tvChooserTitle);
        tvRoom = v.findViewById(R.id.tvChooserRoom);
        tvMessage = v.findViewById(R.id.tvChooserMessage);
        pBar = v.findViewById(R.id.pbChooser);
        locationChooser = v.findViewById(R.id.locationChooser);
        btnSave = v.findViewById(R.id.btnChooserSave);
        Button btnCancel = v.findViewById(R.id.btnChooserCancel);

        tvTitle.setText(title);
        btnSave.setEnabled(false);

        locationChooser.setOnLocationSelected(new G2LocationChooser.OnLocationSelected() {
            @Override
            public void onLocationSelected(G2LocationChooserItem item) {
                selectSpot(item);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSave != null) {
                    // When an OnSave listener is set the dialog stays open; closing it is left to
                    // the listener.
                    mOnSave.onSave(selectedSpotId, roomData == null ? "" : roomData.RoomLayout.RoomName);
                } else {
                    hide();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCancel != null) {
                    mOnCancel.onCancel();
                } else {
                    hide();
                }
            }
        });

        // roomData stays on the fragment instance, so a new view for the same instance draws the
        // room without downloading again.
        if (roomData == null) {
            new GetRoomData().execute(scheduleId);
        } else {
            showRoom();
        }
        return v;
    }

    /**
     * Only free spots can be picked.
     */
    public void selectSpot(G2LocationChooserItem item) {
        // Taps on spots that are not available keep the current selection and Save state.
        if (!item.isAvailable())
            return;
        selectedSpotId = item.getValue();
        selectedSpotName = item.getParms().text;
        // Going through the chooser also clears the previously selected item.
        locationChooser.setSelected(selectedSpotId);
        btnSave.setEnabled(true);
        if (mOnSelect != null) {
            mOnSelect.onSelect(selectedSpotId, selectedSpotName);
        }
    }

    public G2LocationChooser getLocationChooser() {
        return locationChooser;
    }

    private void showRoom() {
        pBar.setVisibility(View.GONE);
        tvRoom.setText(roomData.RoomLayout.RoomName);
        // The scale makes margins plus room exactly as wide as the screen: 1080 px over 360 dp at
        // density 2 (720 px) gives 1.5.
        int roomUnits = roomData.RoomLayout.LeftMargin + roomData.RoomLayout.RoomWidth + roomData.RoomLayout.RightMargin;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double scaleFactor = 1;
        // A width of 0 or less keeps scale 1 and avoids dividing by zero.
        if (roomUnits > 0) {
            scaleFactor = (double) metrics.widthPixels / G2ScreenLib.dpToPx(getActivity(), roomUnits);
        }
        locationChooser.setRoom(roomData, scaleFactor);
        if (roomData.Items != null) {
            for (int i = 0; i < roomData.Items.length; i++) {
                // The data's choice is taken without selectSpot's availability check; when several
                // items are marked, the last wins.
                if (roomData.Items[i].Selected) {
                    selectedSpotId = roomData.Items[i].Id;
                    selectedSpotName = roomData.Items[i].Text;
                }
            }
        }
        btnSave.setEnabled(selectedSpotId > 0);
    }

    private class GetRoomData extends G2AsyncTask<Integer, ApiCallResults> {
        @Override
        protected void onPreExecute() {
            pBar.setVisibility(View.VISIBLE);
            tvMessage.setText("");
        }

        @Override
        protected ApiCallResults doInBackground(Integer... params) {
            return new Lib().GetSpotBookingRoomData(params[0], classTime);
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            // The dialog may have closed during the load; with no activity the views are left
            // alone.
            if (getActivity() == null)
                return;
            // A failed call, null results or Data of another type all show one message and leave
            // roomData null and Save disabled.
            if (results != null && results.Success && results.Data instanceof SpotBookingRoomData) {
                roomData = (SpotBookingRoomData) results.Data;
                showRoom();
            } else {
                pBar.setVisibility(View.GONE);
                tvMessage.setText("Unable to load the spots for this class. Please try again later.");
            }
        }
    }
}
