/*
 * Asks the user to confirm logging out and, on OK, clears the signed-in state. newInstance stores
 * the message in the fragment arguments, and onCreateDialog reads it back into an AlertDialog with
 * OK and Cancel. OK records the log-out, starts the tracking upload, logs out, clears
 * notifications, refreshes the widget, zeroes the badge and resets the banner refresh setting.
 * Then digitPinCreationOption either offers to create a PIN or restarts the main screen. Cancel
 * only closes the dialog.
 */
package com.garrorex.garrorex.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.TrackingLib;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.login.DigitPinDialogFragment;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

public class SettingsDialogFragment extends DialogFragment {
    private String message;

    /**
     * Key under which newInstance stores the message. A fragment built any other way has no
     * arguments, so getArguments() returns null and onCreateDialog throws.
     */
    public static final String MESSAGE = "com.garrorex.garrorex.login.message";
    public static final String OK_BUTTON  = "com.garrorex.garrorex.login.button";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        message = this.getArguments().getString(MESSAGE);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Log Out")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                            //UserTracking
                             // track user action
                             TrackingLib tracking = new TrackingLib();
                             tracking.UserTrack(App.AppContext(), "LogOut");
                             ServiceUtil.TrackingUploadService(false);
                             new Lib().Logout(getActivity());
                             AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), getResources().getString(R.string.event_cat_menu), "hl_menu_logout_confirm");
                             new NotificationsLib().ClearAllNotifications();
                             LAFWidget.update();
                             new Util().setBadge(App.AppContext(), 0);
                             // reset the home screen banner refresh interval
                             final SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
                             SharedPreferences.Editor edit = prefs.edit();
                             // apply updates the in-memory preferences at once but writes to disk
                             // asynchronously.
                             edit.putInt("HomeScreen_BannerRefreshInMinutes", 0);
                             edit.apply();
                             // Runs last, so the PIN prompt or the return to the main screen comes
                             // after all the clean-up above.
                             digitPinCreationOption();
                            }
                         }
                )
                .setNegativeButton(android.R.string.cancel,
                     new DialogInterface.OnClickListener() {
                         // Empty because AlertDialog already dismisses itself when either button
                         // is pressed.
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                     }
                )
                .create();
    }


    public static SettingsDialogFragment newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, msg);
        SettingsDialogFragment lafd = new SettingsDialogFragment();
        lafd.setArguments(args);
        return lafd;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK starts MainActivity as the only
     * activity of a fresh task, so Back cannot return to earlier screens. The repeated CLEAR_TOP
     * adds nothing, since the flags are ORed together.
     */
    private void returnToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void digitPinCreationOption() {
        new Util();
        DigitPin dp = new Lib().getDigitalPin();
        boolean PINReminder =  new Lib().getPINReminder(getActivity());
        // The PIN dialog is offered only when the stored PIN is an empty string and the reminder
        // setting is on; in every other case the user goes straight home. dp and its DigitPin
        // string must not be null here.
        if(dp.DigitPin.length() == 0 && PINReminder) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            DigitPinDialogFragment digitPin = DigitPinDialogFragment.newInstance(
                    "",
                    "",
                    "",
                    "",
                    "create",
                    "");
            // This branch does not call returnToHome.
            digitPin.show(fragmentManager,
                    "");
        } else {
            returnToHome();
        }
    }
}
