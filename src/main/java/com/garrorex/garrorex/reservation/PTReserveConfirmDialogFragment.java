/*
 * Builds a custom view describing one personal training slot and, on Reserve, sends that slot back
 * to the target fragment. Each factory sets exactly one of the two argument keys. onCreateDialog
 * tests the trainer slot first and treats its absence as a by-date slot, in both the display code
 * and the click handler. The add-to-calendar checkbox starts from the saved user preference, and
 * its state when Reserve is tapped is what gets returned.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garrorex.app.AppUtil;
import com.garrorex.app.UserPreferences;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Confirms a personal training slot, either one from the by-trainer list (PTTrainerDialog) or one
 * from the by-date list (PTDateSchedule). Reserve answers the target fragment with CONFIRM_RESULT,
 * the slot in CONFIRM_OBJECT and the calendar choice in ADD_TO_CALENDAR. The request code tells
 * the kind of slot: CONFIRM_RESERVE for a PTTrainerDialog, CONFIRM_RESERVEDATE for a
 * PTDateSchedule.
 */
public class PTReserveConfirmDialogFragment extends DialogFragment {
    /**
     * Only one of these keys is filled per instance, depending on which newInstance was called.
     */
    private static final String TRAINER_SCHEDULE = "com.garrorex.garrorex.reservation.trainerSchedule";
    private static final String DATE_SCHEDULE = "com.garrorex.garrorex.reservation.dateSchedule";

    public static PTReserveConfirmDialogFragment newInstance(PTTrainerDialog schedule) {
        Bundle args = new Bundle();
        args.putSerializable(TRAINER_SCHEDULE, schedule);
        PTReserveConfirmDialogFragment fragment = new PTReserveConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PTReserveConfirmDialogFragment newInstance(PTDateSchedule schedule) {
        Bundle args = new Bundle();
        args.putSerializable(DATE_SCHEDULE, schedule);
        PTReserveConfirmDialogFragment fragment = new PTReserveConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key the factory did not set reads back as null, which is how the kind of slot is
        // told apart below.
        final PTTrainerDialog trainerSchedule = (PTTrainerDialog) getArguments().getSerializable(TRAINER_SCHEDULE);
        final PTDateSchedule dateSchedule = (PTDateSchedule) getArguments().getSerializable(DATE_SCHEDULE);

        // The view is inflated with no parent because the AlertDialog adopts it through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.reservation_dialog_ptconfirm, null);
        ImageView photo = (ImageView) view.findViewById(R.id.imageView_photo);
        TextView trainer = (TextView) view.findViewById(R.id.textView_trainer);
        TextView date = (TextView) view.findViewById(R.id.textView_date);
        TextView time = (TextView) view.findViewById(R.id.textView_time);
        TextView duration = (TextView) view.findViewById(R.id.textView_duration);
        final CheckBox addToCalendar = (CheckBox) view.findViewById(R.id.checkBox_addToCalendar);

        if (trainerSchedule != null) {
            // Without a trainer photo, a cropped placeholder keeps the image area filled.
            if (trainerSchedule.trainerPhoto != null) {
                photo.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainerSchedule.trainerPhoto));
            } else {
                photo.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
            }
            trainer.setText(trainerSchedule.trainerName);
            date.setText(trainerSchedule.schedule.formatedDate);
            time.setText(trainerSchedule.schedule.time);
            duration.setText(trainerSchedule.schedule.duration + " minutes");
        } else {
            // By-date slots carry no photo, so the image view is removed from the layout rather
            // than left blank.
            photo.setVisibility(View.GONE);
            trainer.setText(dateSchedule.trainerName);
            try {
                // dateTime is read in the "yyyy-MM-dd'T'HH:mm:ss.SSS" pattern and shown as full
                // weekday, month name, day and year. The output formatter uses the device's
                // default locale, so the names follow the device language.
                Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(dateSchedule.dateTime);
                date.setText(new SimpleDateFormat("EEEE, MMMM d, yyyy").format(d));
            } catch (Exception ex) {
                // If dateTime does not match that pattern (for example, it has no milliseconds
                // part), the shared library formatter is used instead.
                date.setText(Lib.FormatDateString(dateSchedule.dateTime));
            }
            // The time always comes from the library formatter, whether or not the parse above
            // succeeded.
            time.setText(Lib.FormatTimeString(dateSchedule.dateTime));
            duration.setText(dateSchedule.duration + " minutes");
        }

        // If reading the preferences throws, the checkbox keeps its layout default.
        try {
            UserPreferences preferences = new AppUtil().GetUserPreferences(getActivity());
            addToCalendar.setChecked(preferences.addReminderForPT);
        } catch (Exception ex) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm Personal Training");
        builder.setView(view);
        builder.setPositiveButton("Reserve", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The request code is chosen here instead of using getTargetRequestCode, so the
                // receiver knows whether CONFIRM_OBJECT is a PTTrainerDialog or a PTDateSchedule.
                int requestCode;
                if (trainerSchedule != null) {
                    intent.putExtra(PTReserveStepTwoFragment.CONFIRM_OBJECT, trainerSchedule);
                    requestCode = PTReserveStepTwoFragment.CONFIRM_RESERVE;
                } else {
                    intent.putExtra(PTReserveStepTwoFragment.CONFIRM_OBJECT, dateSchedule);
                    requestCode = PTReserveStepTwoFragment.CONFIRM_RESERVEDATE;
                }
                // The checkbox is read at click time, so any toggle the user made in the dialog is
                // what gets returned.
                intent.putExtra(PTReserveStepTwoFragment.ADD_TO_CALENDAR, addToCalendar.isChecked());
                Fragment target = getTargetFragment();
                // With no target fragment set, the reservation is not passed on and the dialog
                // only closes.
                if (target != null)
                    target.onActivityResult(requestCode, PTReserveStepTwoFragment.CONFIRM_RESULT, intent);
                dismiss();
            }
        });
        // Cancel sends no result, so the target learns nothing about the declined slot.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
