/*
 * Lists the user's evaluation and questionnaire entries and sends a tap to the matching screen. On
 * every resume, AddForms builds in-memory Form entries, ShowHideHistory may drop the history
 * entry, and a new PRQFormAdapter is attached. Which questionnaire entries appear depends on
 * completion flags from QuestionResponseDBOpenHelper and on the HasTraining flag of the stored
 * customer record. Without a stored customer record, only the evaluation entries appear. The click
 * handler branches on FormId, so the ids used in AddForms and the ids tested in onItemClick must
 * match.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.App;
import com.BaseActivityWorkoutJournal;
import com.garrorex.api.CustomerBasic;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.QuestionResponseDBOpenHelper;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.WlqResponse;

import java.util.ArrayList;

public class PRQWelcomeActivity extends BaseActivityWorkoutJournal {

    Context context;
    ListView lvForms;
    PRQFormAdapter adapter;
    ArrayList<Form> FormList;
    boolean HasHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_welcome);
        menuAction = "Profile";
        context = this;
        lvForms = (ListView) findViewById(R.id.lvForms);

        Util u = new Util();
        CustomerBasic u_basic = (CustomerBasic) u.LoadObject(context, "CustomerBasic");

        lvForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the list's current adapter, so it sees the list built in the
                // latest onResume.
                Form f = (Form) lvForms.getAdapter().getItem(position);
                // Questionnaires 2 and 4: a completed one opens the read-only summary; otherwise
                // the stored preference flag picks between the summary screen and the intro
                // screen.
                if (f.FormId == 2 || f.FormId == 4) {
                    if (f.IsCompleted) {
                        Intent myIntent = new Intent(context, PRQSummaryDetailActivity.class);
                        myIntent.putExtra("FormID", f.FormId);
                        startActivity(myIntent);
                    } else {
                        // Defaults to false, so a user for whom the flag was never stored is sent
                        // to the intro first.
                        boolean isStarted = PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("Let's Started", false);
                        if (isStarted) {
                            Intent myIntent = new Intent(context, PRQSummaryActivity.class);
                            myIntent.putExtra("FormID", f.FormId);
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(context, PRQIntroActivity.class);
                            myIntent.putExtra("FormID", f.FormId);
                            startActivity(myIntent);
                        }
                    }
                } else if (f.FormId == 3 || f.FormId == 1001) {
                    Intent myIntent = new Intent(context, EvalSummaryActivity.class);
                    myIntent.putExtra("FormID", 3);
                    if(f.FormId == 1001){
                        myIntent.putExtra("nopopup", true);
                    }
                    startActivity(myIntent);

                } else if (f.FormId == 13) {
                    // The history entry also passes form 3, the evaluation whose history
                    // ShowHideHistory checks.
                    Intent myIntent = new Intent(context, EvalHistoryActivity.class);
                    myIntent.putExtra("FormID", 3);
                    startActivity(myIntent);
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so completion changes made in other screens show on return.
        GetPRQForm();
    }

    private void GetPRQForm() {

        try {

            WorkoutLogDBOpenHelper dbh = WorkoutLogDBOpenHelper.getInstance(this);

            AddForms();

            if (FormList.size() > 0) {
                ShowHideHistory();

                adapter = new PRQFormAdapter(context, FormList);
                lvForms.setAdapter(adapter);
            }
        } catch (Exception ex) {
            android.util.Log.d("la", ex.getMessage());
        }
    }

    private void AddForms() {
        FormList = new ArrayList<Form>();
        QuestionResponseDBOpenHelper dbh =
                QuestionResponseDBOpenHelper.getInstance(this);
        // The completion state of form 5 is what marks the "Add New" entry as completed.
        boolean eval = dbh.IsFormCompleted(5);
        Form f = CreateForm(3, "Add New", 5, "Fitness Evaluations");
        f.IsCompleted = eval;
        FormList.add(f);
        f = CreateForm(13, "View Historical", 5, "Fitness Evaluations");
        FormList.add(f);

        // A cached evaluation form means an evaluation is still in progress
        Util u = new Util();
        String key = "form_" + 3;
        // Only whether an object is stored under this key matters; its contents are not read.
        Form form = (Form) u.LoadObject(context, key);

        if(form != null){
            f = CreateForm(1001, "Current Evaluation – In Progress", 5, "Fitness Evaluations");
            FormList.add(f);
        }

        AppLib o = new AppLib();
        // Loaded through AppLib with the application context. A null record makes hasTraining
        // false and skips the questionnaire block below entirely.
        CustomerBasic u_basic = (CustomerBasic) o.loadObject(App.AppContext(), "CustomerBasic");
        boolean hasTraining;
        if (u_basic == null) {
            hasTraining = false;
        } else {
            hasTraining = u_basic.HasTraining;
        }


        if (u_basic != null) {
            // With training, Fitness Questionnaire (4) is listed only once completed and Pro
            // Results (2) is always listed. Without training it is the reverse: 2 is listed only
            // when completed, and 4 is always listed with no completion flag set. Example:
            // training, 4 not done, 2 done gives Add New, View Historical, Pro Results.
            if (hasTraining) {
                eval = dbh.IsFormCompleted(4);
                f = CreateForm(4, "Fitness Questionnaire", 6, "Questionnaire(s)");
                f.IsCompleted = eval;
                if (eval) {
                    FormList.add(f);
                }
                f = CreateForm(2, "Pro Results Questionnaire", 6, "Questionnaire(s)");
                eval = dbh.IsFormCompleted(2);
                f.IsCompleted = eval;

                FormList.add(f);

            }

            if (!hasTraining) {
                eval = dbh.IsFormCompleted(2);
                if (eval) {
                    f = CreateForm(2, "Pro Results Questionnaire", 6, "Questionnaire(s)");
                    ;
                    f.IsCompleted = eval;

                    FormList.add(f);
                }

                f = CreateForm(4, "Fitness Questionnaire", 6, "Questionnaire(s)");
                FormList.add(f);
            }

        }
    }

    /**
     * Builds a list entry only, with no questions; callers set IsCompleted themselves where
     * needed.
     */
    private Form CreateForm(int formID, String formDescription,
                            int formTypeId, String formType) {
        Form form = new Form();
        form.FormId = formID;
        form.FormDescription = formDescription;
        form.FormType = formType;
        form.FormTypeId = formTypeId;
        return form;
    }

    // Removes the "View Historical" entry when there is no evaluation history
    private void ShowHideHistory(){

        // Runs before the adapter is created, so the removed entry never appears. The search stops
        // at the first entry with id 13.
        ArrayList<WlqResponse> history = QuestionResponseDBOpenHelper.getInstance(context).SelectHistoryByForm(3);
        Form hist_form = null;
        for (Form formItem : FormList) {
            if(formItem.FormId == 13){
                hist_form = formItem;
                break;
            }
        }

        if(history.size() == 0 && hist_form != null){
            FormList.remove(hist_form);
        }
    }

}
