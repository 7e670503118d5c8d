/*
 * Shows a questionnaire's description and question count, both taken from getQuestions(formID, 0).
 * The Start button records Preference_Started in the default shared preferences, opens
 * PRQSummaryActivity for the same form and finishes, so back from the summary does not return
 * here.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;

/**
 * First screen of a questionnaire. Starting records "Let's Started", so later visits go straight
 * to the questionnaire summary.
 */
public class PRQIntroActivity extends BaseActivityWorkoutJournal {

    Context context;
    int formID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_intro);
        menuAction = "Profile";
        context = this;

        // Defaults to 0 when no form id extra is given.
        formID = getIntent().getIntExtra(Const.Extra_FormID, 0);

        TextView tvFormName = (TextView) findViewById(R.id.tvFormName);
        Form form = WorkoutLogDBOpenHelper.getInstance(context).getQuestions(formID, 0);
        tvFormName.setText(form.FormDescription);
        ((TextView) findViewById(R.id.tvQuestionCount)).setText(form.Questions.size() + " Questions");

        Button btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the preferences in memory at once and writes them to disk in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean(Const.Preference_Started, true).apply();
                Intent intent = new Intent(context, PRQSummaryActivity.class);
                intent.putExtra(Const.Extra_FormID, formID);
                startActivity(intent);
                // Finishing takes the intro out of the back stack.
                finish();
            }
        });
    }
}
