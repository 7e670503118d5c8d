/*
 * Asks the user how many hours from now to be reminded of a message, and schedules that reminder.
 * newInstance stores the message id, the list of hour choices and the title in the fragment
 * arguments, onCreate copies them into fields, and onCreateView builds one radio button per
 * choice, labelled by FormatTime. Confirming a choice saves it through setReminder, sets an alarm
 * that fires AlarmReceiverNotifications, and opens the message list.
 */
package com.garrorex.garrorex.notifications;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garrorex.app.AlarmReceiverNotifications;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.esporta.R;

import java.text.DecimalFormat;

public class ReminderTimeDialog extends DialogFragment {



    /**
     * Argument keys; the arguments bundle is kept when the fragment is recreated, so onCreate can
     * read the values back.
     */
    public static final String MSGID="com.garrorex.garrorex.remindertime.msgid";
    public static final String OPTIONS="com.garrorex.garrorex.remindertime.options";
    public static final String TITLE="com.garrorex.garrorex.remindertime.title";
    public long _msgId;
    /**
     * Reminder choices in hours, in display order; each choice's index in this array is also the
     * id of its radio button.
     */
    public int[] _options;
    public String _title;
    private Dialog dialog;
    private RadioGroup radioGroup;
    private Button btnOk,btnCancel;

    public static ReminderTimeDialog newInstance(long msgId,
                                                 int[] options,
                                                 String title) {

        Bundle args = new Bundle();
        args.putLong(MSGID,msgId);
        args.putIntArray(OPTIONS,options);
        args.putString(TITLE,title);
        ReminderTimeDialog fragment = new ReminderTimeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _msgId=getArguments().getLong(MSGID);
        _options=getArguments().getIntArray(OPTIONS);
        _title=getArguments().getString(TITLE);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.reminder_time_dialog,null);

        dialog = getDialog();
        dialog.setTitle(_title);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);

        // each option's index doubles as its radio button id
        for(int x=0;x<_options.length;x++){
            RadioButton r = new RadioButton(getActivity());
            r.setText(FormatTime(_options[x]));
            r.setId(x);
            RadioGroup.LayoutParams rprms =
                    new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(r,x, rprms);

        }
        btnOk = (Button) v.findViewById(R.id.btnOk);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                // -1 means no button is checked, so the dialog stays open and shows a prompt.
                if(radioButtonId==-1){
                    Toast.makeText(getActivity(),"Please select a reminder time.",Toast.LENGTH_SHORT).show();
                }
                else{
                    NotificationsOpenHelper db = NotificationsOpenHelper.getInstance(getActivity());
                    // Because the radio id equals the array index, _options[radioButtonId] is the
                    // chosen number of hours. The long literal keeps hours times 3600000 in long
                    // arithmetic, so 48 hours adds 172800000 ms to the current time. Using the
                    // message id as the request code with FLAG_UPDATE_CURRENT means a new reminder
                    // for the same message replaces any earlier alarm for it.
                    db.setReminder(_msgId, _options[radioButtonId], false);
                    // wakes AlarmReceiverNotifications when the reminder is due, to post it
                    Intent alarm = new Intent(getActivity(), AlarmReceiverNotifications.class).setAction(AlarmReceiverNotifications.Process);
                    ((AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + _options[radioButtonId] * 3600000L,
                            PendingIntent.getBroadcast(getActivity(), (int) _msgId, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), NotificationsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Cancel only closes the dialog; no reminder or alarm is set.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return v;
    }

    /**
     * Labels a count of hours. Under 24 it shows hours, and an exact multiple of 168 shows weeks.
     * Any other value of 168 or more shows whole days only, so 200 gives "8 Days" and its 8 extra
     * hours are not shown.
     */
    private String FormatTime(int hours){
        if(hours<24){
            return Integer.toString(hours)+" Hours";
        }
        else{
            double days;
            int d,deficit;
            deficit=hours % 24;
            d=hours/24;
            int weeks=hours/168;
            int weekdeficit=hours % 168;
            if(weeks>0){
                if(weekdeficit==0){
                    if(weeks==1){
                        return "1 Week";
                    }
                    return Integer.toString(weeks)+" Weeks";
                }

                return Integer.toString(d)+" Days";
            }

            // For 24 to 167 hours, exact days print as "1 Day" or "N Days", and any remainder
            // becomes a fraction of a day with up to two decimals: 36 gives 12/24 = 0.5, formatted
            // by ".##" as ".5", for "1.5 Days", and 30 gives "1.25 Days".
            if(d>0){
                if(deficit==0){
                    if(d==1){
                        return "1 Day";
                    }
                    return Integer.toString(d)+" Days";
                }
                days=(double)deficit/24.0;
                String s=new DecimalFormat(".##").format(days);
                return Integer.toString(d)+s+" Days";
            }
            return Integer.toString(hours)+" Hours";
        }
    }
}
