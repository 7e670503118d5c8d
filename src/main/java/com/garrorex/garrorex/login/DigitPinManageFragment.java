/*
 * Offers two PIN actions from the management screen, each logging an analytics event first. Reset
 * starts the first PIN-creation step with mode "reset"; delete clears the PIN through Lib, turns
 * the creation reminder off, tracks the result and restarts MainActivity on a cleared task.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garrorex.api.Lib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

@SuppressWarnings("ALL")
public class DigitPinManageFragment extends Fragment {
    Button btnResetPin;
    Button btnDeletePin;

    private Context context;
    private Util util;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        util=new Util();
        // Retained across configuration changes, so onCreate runs once for this instance.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the PIN management layout
        View v = inflater.inflate(R.layout.activity_pin_manage_view, container, false);

        btnResetPin=(Button) v.findViewById(R.id.btnResetPin);
        btnResetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),"pinManagement","changePIN");
                Intent intent = new Intent(getActivity(), DigitPinCreateActivityStep1.class);
                // The "reset" extra separates this from the "create" flow that
                // DigitPinDialogFragment starts in the same activity.
                intent.putExtra("mode","reset");
                startActivity(intent);
            }
        });


        btnDeletePin=(Button) v.findViewById(R.id.btnDeletePin);
        btnDeletePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),"pinManagement","deletePIN");
                // Deletion happens at once, with no confirmation dialog.
                deletepin();
            }
        });

        return v;
    }

    private void deletepin(){
            Lib lib=new Lib();
            lib.clearDigitalPin();
            // Unlike the forgot-PIN and lockout paths, which store true, deleting from here stores
            // false for the reminder.
            lib.setPINReminder(getActivity(),false);
            AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings),"deletePIN","successful");
            returnToHome();
    }



    private void returnToHome(){
        // Clears the back stack, so pressing back does not return to PIN management.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
