/*
 * Shows a read-only summary of one form's questions and recorded answers, chosen by the "FormID"
 * extra. ShowData first tries the copy stored under "form_<id>" through Util.LoadObject. Only when
 * nothing is stored does GetQuestions build the form from WorkoutLogDBOpenHelper, loading
 * questions, then responses, then the completion flag. A completion date and thank-you text appear
 * only for completed forms. Any exception in ShowData is logged with tag "la", and the views keep
 * whatever was set before it.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;

public class PRQSummaryDetailActivity extends BaseActivityWorkoutJournal {

    Context context;

    ListView lvItems;
    TextView tvFormName;
    TextView tvDate;
    TextView tvThank;
    MenuItem menuAction_SummaryMode;

    /**
     * Stays 0 when the intent has no extras, and it picks both the storage key and the database
     * query.
     */
    int formID;
    Form form;

    PRQSummaryDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_summary_detail);

        context = this;
         getSupportActionBar().setTitle("PRQ Details");

        lvItems = (ListView) findViewById(R.id.lvItems);
        tvFormName = (TextView) findViewById(R.id.tvFormName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvThank = (TextView) findViewById(R.id.tvThank);

        Intent intent = getIntent();
        if (getIntent().getExtras() != null) {
            formID = intent.getIntExtra("FormID", 0);
        }

        ShowData();
    }

    private void ShowData() {
        try {
            Util u = new Util();
            // Same key scheme that PRQWelcomeActivity and ProfileActivity read, e.g. form 2 is
            // stored as "form_2".
            String key = "form_" + formID;
            form = (Form) u.LoadObject(this, key);

            // Nothing cached: build the form from the database and cache it while incomplete
            if (form == null) {
                GetQuestions(formID, 0);
                if (!form.IsCompleted) {
                    u.SaveObject(this, key, form);
                }
            }

            tvFormName.setText(form.FormDescription);
            if (form != null) {
                if (form.Questions.size() > 0) {
                    // The adapter groups questions under category headers; with an empty question
                    // list no adapter is attached.
                    PRQSummaryDetailAdapter adapter = new PRQSummaryDetailAdapter(this, R.layout.prq_summary_detail_header, R.layout.prq_summary_detail_item, form.Questions);
                    lvItems.setAdapter(adapter);
                }
                if (!form.IsCompleted) {
                    tvDate.setVisibility(View.GONE);
                    tvThank.setVisibility(View.GONE);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                    tvThank.setVisibility(View.VISIBLE);
                    // DeviceCreateDate is in the API date format, so it is parsed to a date before
                    // being formatted in long form.
                    String displayDate = Lib.formatDateLong(Lib.getDateFromAPIDate(form.DeviceCreateDate));
                    tvDate.setText(displayDate);
                }
            }
        } catch (Exception ex) {
            Log.d("la", ex.getMessage());
        }
    }

    /**
     * Order matters: SetResponses fills answers into the form that getQuestions returned, and
     * IsCompleted is set last from a separate completion check; ShowData always passes category 0.
     */
    private void GetQuestions(int formID, int CategoryID) {

        WorkoutLogDBOpenHelper dbh = WorkoutLogDBOpenHelper.getInstance(context);
        form = dbh.getQuestions(formID, CategoryID);
        form = dbh.SetResponses(form);
        form.IsCompleted =  dbh.IsFormCompleted(formID);
    }

}
