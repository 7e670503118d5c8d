/*
 * newInstance packs the pin status and the show-check-in flag into the fragment arguments.
 * onCreateDialog reads them back, picks a message, and on Yes starts RegisterDevice, which calls
 * the registration API in the background. On success, onPostExecute saves the barcode ID, secret
 * key, username, clock offset and customer ID into CheckinValues2, sets the QR preference flags,
 * and refreshes the profile. It then opens CheckinActivity when asked to; a failure only shows a
 * toast. The results go through context, because the task can finish after the dialog has closed.
 */
package com.garrorex.garrorex.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.App;
import com.g2.lib.G2AsyncTask;
import com.garrorex.api.BarcodeRequest;
import com.garrorex.api.BarcodeResponse;
import com.garrorex.api.CustomerBasic;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.NetLib;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Asks whether to activate the mobile membership ID (QR check-in) on this device and, on Yes,
 * registers the device and stores the returned barcode credentials.
 * pinStatus: 2 = not active on this device, 3 = activated on another device within the last 30
 * days, 4 = never activated.
 */
public class RegisterDeviceDialogFragment extends DialogFragment {

    /**
     * Argument keys, prefixed with the package so they cannot collide with other extras.
     */
    private static final String PIN_STATUS = "com.garrorex.garrorex.checkin.pinStatus";
    private static final String SHOW_CHECKIN = "com.garrorex.garrorex.checkin.showCheckin";

    /**
     * Set by the caller; the registration finishes after the dialog is gone, so its results go
     * through this context.
     */
    public Context context;

    /**
     * Restored from the arguments in onCreateDialog, so the values survive the fragment being
     * recreated.
     */
    private int pinStatus;
    private boolean showCheckin;

    public static RegisterDeviceDialogFragment newInstance(int pinStatus, boolean showCheckin) {
        Bundle args = new Bundle();
        args.putInt(PIN_STATUS, pinStatus);
        args.putBoolean(SHOW_CHECKIN, showCheckin);
        RegisterDeviceDialogFragment fragment = new RegisterDeviceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pinStatus = getArguments().getInt(PIN_STATUS);
        showCheckin = getArguments().getBoolean(SHOW_CHECKIN);
        // Falls back to the host activity when the caller set no context.
        if (context == null)
            context = getActivity();

        String message;
        // Only 3 and 2 get their own message; 4 and any other value get the first-activation text.
        if (pinStatus == 3) {
            message = "Your Mobile Membership ID was activated on another device in the last 30 days. "
                    + "Activating it on this device will deactivate it on the other device. Do you want to continue?";
        } else if (pinStatus == 2) {
            message = "Your Mobile Membership ID is not active on this device. Do you want to activate it on this device?";
        } else {
            message = "Use this device as your Mobile Membership ID to check in at the club. Do you want to activate it?";
        }

        return new AlertDialog.Builder(getActivity()).setTitle("Mobile Membership ID").setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The choice is tracked before the connection check, so a Yes is counted
                        // even when no request follows.
                        AnalyticsLib.TrackEvent(context.getString(R.string.event_cat_QR), "Yes", "");
                        // With no connection the method returns and no request is made, and the
                        // dialog closes anyway as AlertDialog buttons do.
                        if (!Lib.WarnIfNoConnection())
                            return;
                        new RegisterDevice().execute();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AnalyticsLib.TrackEvent(context.getString(R.string.event_cat_QR), "No", "");
                        dialog.dismiss();
                    }
                }).create();
    }

    private class RegisterDevice extends G2AsyncTask<Void, BarcodeResponse> {

        @Override
        protected BarcodeResponse doInBackground(Void... params) {
            try {
                AppUtil util = new AppUtil();
                BarcodeRequest barcodeRequest = new BarcodeRequest();
                barcodeRequest.DeviceID = util.GetDeviceId(App.AppContext());
                barcodeRequest.IPAddress = new NetLib().getIPAddress(true);
                // Set to true for every pin status, not only for status 3.
                barcodeRequest.IsOverwriteExisting = true;
                return new com.garrorex.api.Lib().RegisterDeviceForCheckin(App.AppContext(), barcodeRequest);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BarcodeResponse barcodeResponse) {
            // Null or a non-zero StatusCode counts as failure. The server's message is shown when
            // it is non-empty, otherwise the generic text; the application context is used because
            // the dialog may already be gone.
            if (barcodeResponse == null || barcodeResponse.StatusCode != 0) {
                String message = "We are unable to activate your Mobile Membership ID right now. Please try again later.";
                if (barcodeResponse != null && barcodeResponse.Message != null && barcodeResponse.Message.length() > 0)
                    message = barcodeResponse.Message;
                Toast.makeText(App.AppContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            AnalyticsLib.TrackEvent(context.getString(R.string.event_cat_QR), "Registered", "");

            AppUtil appUtil = new AppUtil();
            // The stored values are updated in place, so fields not set here keep their saved
            // values.
            CheckinValues2 values = appUtil.GetCheckinValues();
            values.MemberId = barcodeResponse.MobileBarcodeID;
            values.SecretKey = barcodeResponse.SecretKey;
            values.ShowCheckin = true;
            values.Username = new com.garrorex.api.Lib().GetUser(App.AppContext()).Username;

            // Device clock minus server clock, in seconds.
            Date sTime = Lib.ConvertStringToUTCDate(barcodeResponse.ServerTime);
            if (sTime != null) {
                Calendar cs = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cs.setTime(sTime);
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // For example, with a server time of 12:00:00 UTC and a device time of 12:00:05,
                // the difference is 5000 ms, and dividing by 1000 gives 5. A slow server clock
                // gives a negative value. If ServerTime does not parse, TimeDiff keeps its saved
                // value.
                values.TimeDiff = (int) ((now.getTimeInMillis() - cs.getTimeInMillis()) / 1000);
            }
            CustomerBasic customerBasic = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
            // The customer ID is updated only when a customer is saved; otherwise the old value
            // stays.
            if (customerBasic != null)
                values.CustomerId = customerBasic.ID;
            appUtil.SaveCheckinValues(values);

            // Mode 0 is MODE_PRIVATE. The three flags mark QR check-in as available and active for
            // this device.
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("clubIsQRAvailableFromLastCheckin", true);
            editor.putBoolean("IsCustomerDeviceActiveForQRCode", true);
            editor.putInt("IsCustomerQRActive", 1);
            editor.apply();

            // The profile brings the activation date and QR page message for this device.
            ServiceUtil.GetCustomerProfile(false);

            // Uses context rather than the dialog's activity, which may have finished by now.
            if (showCheckin) {
                Intent intent = new Intent(context, CheckinActivity.class);
                // If a CheckinActivity is already in the task, the activities above it are closed
                // and it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }
}
