/*
 * Shows the saved responses for one form and switches a single ListView between a list of those
 * responses and the questions and answers of the chosen one. The showingDetail flag records which
 * mode is on screen. It guards taps, which act only in list mode, and the back key, which returns
 * to the list from detail before leaving. history is read from the database again each time the
 * list is shown.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.WlqResponse;

import java.util.ArrayList;

/**
 * Earlier evaluations of the form, newest first. Tapping one shows its questions and answers; back
 * returns to the list.
 */
public class EvalHistoryActivity extends BaseActivityWorkoutJournal {

    Context context;
    /**
     * Stays 0 when the intent carries no form id extra.
     */
    int formID;
    ListView lvItems;
    TextView tvTitle;
    ArrayList<WlqResponse> history;
    boolean showingDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_history);
        menuAction = "Profile";
        context = this;

        formID = getIntent().getIntExtra(Const.Extra_FormID, 0);
        lvItems = (ListView) findViewById(R.id.lvItems);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In detail mode the rows are questions, so a position would not index history and
                // the tap is ignored.
                if (!showingDetail) {
                    showDetail(history.get(position));
                }
            }
        });

        showList();
    }

    private void showList() {
        showingDetail = false;
        // Reloaded on every return to the list, so the list reflects the database at that moment.
        history = QuestionResponseDBOpenHelper.getInstance(context).SelectHistoryByForm(formID);
        tvTitle.setText("Evaluations");
        ArrayList<String> rows = new ArrayList<String>();
        for (WlqResponse response : history) {
            String date = Lib.formatDateMedium(Lib.getDateFromAPIDate(response.StartDate));
            // Row text is the name, then the formatted date on a second line; a null name leaves
            // only the date, and an empty date drops the line break.
            rows.add((response.Name == null ? "" : response.Name) + (date.length() > 0 ? "\n" + date : ""));
        }
        lvItems.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
    }

    private void showDetail(WlqResponse response) {
        showingDetail = true;
        WorkoutLogDBOpenHelper dbh = WorkoutLogDBOpenHelper.getInstance(context);
        // Loads the question set for the form, then fills in the answers of the chosen response by
        // its ResponseId, keeping the form SetEvalResponses returns.
        Form form = dbh.getQuestions(formID, 0);
        form.ResponseId = response.ResponseId;
        form = dbh.SetEvalResponses(form);
        tvTitle.setText(response.Name);
        lvItems.setAdapter(new PRQSummaryDetailAdapter(context, R.layout.prq_summary_detail_header, R.layout.prq_summary_detail_item, form.Questions));
    }

    @Override
    public void onBackPressed() {
        // Back in detail mode rebuilds the list instead of closing the activity.
        if (showingDetail) {
            showList();
        } else {
            super.onBackPressed();
        }
    }
}
