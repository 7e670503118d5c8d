package com.garrorex.workoutjournal.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.util.EnterTextDialog;

import java.util.Date;

/**
 * A fitness evaluation (form 3), answered section by section like a questionnaire. "Add New"
 * starts a fresh evaluation and asks for its name; with the "nopopup" extra the evaluation in
 * progress is continued. Complete stores it as one more evaluation in the history.
 */
public class EvalSummaryActivity extends PRQSummaryActivity {

    boolean noPopup;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noPopup = getIntent().getBooleanExtra("nopopup", false);

        if (!noPopup && savedInstanceState == null) {
            // A new evaluation replaces one left in progress.
            new Util().deleteFile(context, "form_" + formID);

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    form.Name = intent.getStringExtra(EnterTextDialog.ReturnedValueName).trim();
                    saveForm();
                    tvFormName.setText(form.Name);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(EnterTextDialog.DataChanged));

            EnterTextDialog dialog = EnterTextDialog.newInstance();
            dialog.title = "New Evaluation";
            dialog.hint = "Evaluation name";
            dialog.text = "Evaluation " + Lib.formatDateShort(new Date());
            dialog.maxCharacters = 50;
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void complete() {
        if (form.Name == null || form.Name.length() == 0) {
            form.Name = "Evaluation " + Lib.formatDateShort(new Date());
            saveForm();
        }
        new AppLib().SaveEvalData(formID, context);
        finishForm();
        finish();
    }
}
