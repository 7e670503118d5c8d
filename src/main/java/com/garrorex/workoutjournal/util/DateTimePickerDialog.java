/*
 * Shows a dialog for picking a date and, optionally, a time. The result is sent as a local
 * broadcast instead of a return value. Instances must come from newInstance, because
 * onCreateDialog reads the start value and the future-date flag from the arguments. The public
 * title and allowTime fields must be set before the dialog is shown. The picker listeners keep
 * selectedDateTime in step with the widgets. When future dates are barred, they clamp today's time
 * to the current hour and minute. Save broadcasts DateTimeChanged with the chosen Date, while
 * Cancel sends nothing.
 */
package com.garrorex.workoutjournal.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.esporta.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends DialogFragment {
    /**
     * Receivers register for this action to get the chosen value.
     */
    public static String DateTimeChanged = "LAF-DateTimeChanged";
    public static String ReturnedValueName = "selectedDateTime";
    /**
     * The field initialiser is replaced by the argument value in onCreateDialog.
     */
    boolean allowFutureDates = false;

    public boolean allowDate = true;
    public boolean allowTime = true;
    public String title = "";

    /**
     * Shared state for the picker listeners and for notifyDateChanged; it holds the value that
     * Save sends.
     */
    Calendar selectedDateTime;
    /**
     * Assigned only when allowTime is true. When time is hidden, the hour and minute are zero, so
     * preventfutureDate's clamps are never reached and tp is not used.
     */
    TimePicker tp;

    public static DateTimePickerDialog newInstance(Date startDateTime, boolean allowFutureDates) {
        DateTimePickerDialog f = new DateTimePickerDialog();

        // Supply the start date and the future-date flag as arguments.
        Bundle args = new Bundle();
        // A null start falls back to the current moment.
        if (startDateTime == null)
            args.putSerializable("currentDateTime", new Date());
        else
            args.putSerializable("currentDateTime", startDateTime);
        args.putSerializable("allowFutureDates", allowFutureDates);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Date currentDate = (Date) getArguments().getSerializable("currentDateTime");
        allowFutureDates = getArguments().getBoolean("allowFutureDates");
        selectedDateTime = Calendar.getInstance();
        selectedDateTime.setTime(currentDate);

        View adView = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker_dialog, null);

        if (!title.isEmpty()) {
            TextView tv = adView.findViewById(R.id.tvTitle);
            tv.setText(title);
        }

        DatePicker dp = (DatePicker) adView.findViewById(R.id.datePicker);
        // The picker starts on the supplied date, and the listener copies each picked year, month
        // and day into selectedDateTime, keeping the existing time of day.
        dp.init(selectedDateTime.get(Calendar.YEAR),
                selectedDateTime.get(Calendar.MONTH),
                selectedDateTime.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectedDateTime.set(Calendar.YEAR, year);
                        selectedDateTime.set(Calendar.MONTH, monthOfYear);
                        selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        if (!allowFutureDates) preventfutureDate();
                    }
                });
        if (!allowFutureDates) {
            // This caps the calendar at today. Times later today are still possible, which is why
            // preventfutureDate exists.
            dp.setMaxDate(Calendar.getInstance().getTimeInMillis()); // milliseconds
        }

        if (!allowTime) {
            LinearLayout llTimeSection = adView.findViewById(R.id.llTimeSection);
            llTimeSection.setVisibility(View.GONE);
            if (!allowTime) {
                // With the time section hidden, the sent value is midnight of the chosen day.
                selectedDateTime.set(Calendar.HOUR_OF_DAY, 0);
                selectedDateTime.set(Calendar.MINUTE, 0);
                selectedDateTime.set(Calendar.SECOND, 0);
            }
        } else {
            tp = (TimePicker) adView.findViewById(R.id.timePicker);
            tp.setHour(selectedDateTime.get(Calendar.HOUR_OF_DAY));
            tp.setMinute(selectedDateTime.get(Calendar.MINUTE));
            tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    selectedDateTime.set(Calendar.MINUTE, minute);
                    // Seconds are zeroed so the sent value matches what the picker displays.
                    selectedDateTime.set(Calendar.SECOND, 0);
                    if (!allowFutureDates) preventfutureDate();
                }
            });
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                notifyDateChanged();
                                dialog.dismiss();
                            }
                        });
        alertDialog.setView(adView);
        return alertDialog.create();
    }

    /**
     * Clamps the time only when the chosen day is today, and works by resetting the picker, which
     * reports back through onTimeChanged. For example, at 14:20 a pick of 16:05 resets the hour to
     * 14, leaving 14:05; a pick of 14:45 resets the minute to 20.
     */
    private void preventfutureDate() {
        //prevent future date
        Calendar now = Calendar.getInstance();
        if (selectedDateTime.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                selectedDateTime.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                selectedDateTime.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            if (selectedDateTime.get(Calendar.HOUR_OF_DAY) > now.get(Calendar.HOUR_OF_DAY)) {
                tp.setHour(now.get(Calendar.HOUR_OF_DAY));
            } else if (selectedDateTime.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) &&
                    selectedDateTime.get(Calendar.MINUTE) > now.get(Calendar.MINUTE)) {
                tp.setMinute(now.get(Calendar.MINUTE));
            }
        }
    }

    private void notifyDateChanged() {
        Intent intent = new Intent();
        // The Date is carried as a Serializable extra under ReturnedValueName.
        intent.putExtra(ReturnedValueName, selectedDateTime.getTime());
        intent.setAction(DateTimeChanged);
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
