/*
 * Drives the answering of one form. onCreate loads the section list once and wires taps and the
 * Complete button. onResume reloads the cached form and redraws progress, so answers saved in
 * ProfileActivity appear on return. The form field is shared by loadForm, saveForm, showForm, the
 * required check and SectionAdapter, and stays null until the first onResume. complete and
 * finishForm are protected so EvalSummaryActivity can replace the completion step and reuse the
 * cleanup.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.app.Const;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.Section;
import com.garrorex.workoutjournal.services.ServiceUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sections of a questionnaire with how many of their questions are answered. A section opens
 * ProfileActivity for its questions; Complete stores the answers, uploads them and shows the
 * completed questionnaire. The form being answered is cached under "form_<FormID>" until then.
 */
public class PRQSummaryActivity extends BaseActivityWorkoutJournal {

    Context context;
    /**
     * Defaults to 0 when the intent has no form id.
     */
    int formID;
    /**
     * Null until onResume first runs; everything that reads it runs after that.
     */
    Form form;
    ArrayList<Section> sections;
    ListView lvSections;
    TextView tvFormName;
    TextView tvProgress;
    Button btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prq_summary);
        menuAction = "Profile";
        context = this;

        formID = getIntent().getIntExtra(Const.Extra_FormID, 0);

        lvSections = (ListView) findViewById(R.id.lvSections);
        tvFormName = (TextView) findViewById(R.id.tvFormName);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        btnComplete = (Button) findViewById(R.id.btnComplete);

        // Sections are read once per creation and do not change on resume.
        sections = WorkoutLogDBOpenHelper.getInstance(context).getSections(formID);

        lvSections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra(Const.Extra_FormID, formID);
                // The section's CategoryID tells ProfileActivity which questions to show.
                intent.putExtra(Const.Extra_CATID, sections.get(position).CategoryID);
                startActivity(intent);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the form as loaded at the last resume; any question with required == 1
                // and no non-blank response blocks completion with a toast.
                if (!allRequiredAnswered()) {
                    Toast.makeText(context, "Please answer all required questions.", Toast.LENGTH_SHORT).show();
                    return;
                }
                complete();
            }
        });
    }

    /**
     * Answers are edited in ProfileActivity, so the cached form is read again on every return.
     */
    @Override
    public void onResume() {
        super.onResume();
        form = loadForm();
        showForm();
    }

    /**
     * The cached form, or a new one from the workout log database, cached at once so
     * ProfileActivity can edit it.
     */
    protected Form loadForm() {
        Util u = new Util();
        // Everything is keyed by "form_" plus the form id. A null result means nothing is cached
        // yet, so a new form is built and saved.
        Form f = (Form) u.LoadObject(context, "form_" + formID);
        if (f == null) {
            f = WorkoutLogDBOpenHelper.getInstance(context).getQuestions(formID, 0);
            // StartDate is stamped when the cached copy is first created, not when it is
            // completed.
            f.StartDate = Lib.formateDateForAPI(new Date());
            u.SaveObject(context, "form_" + formID, f);
        }
        return f;
    }

    /**
     * Overwrites the cache with the current form field; EvalSummaryActivity calls it after setting
     * the evaluation name.
     */
    protected void saveForm() {
        new Util().SaveObject(context, "form_" + formID, form);
    }

    /**
     * Stores the answers as a new response, clears the cache, uploads and shows the completed form.
     */
    protected void complete() {
        // SaveData runs before finishForm, which deletes the cached form file.
        new AppLib().SaveData(formID, context);
        finishForm();
        Intent intent = new Intent(context, PRQSummaryDetailActivity.class);
        intent.putExtra(Const.Extra_FormID, formID);
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the cached form first, so the next load builds a new one, then starts the upload.
     */
    protected void finishForm() {
        new Util().deleteFile(context, "form_" + formID);
        new ServiceUtil().uploadWorkoutAndProfile(false, false);
    }

    /**
     * A question counts as answered when any response entry has non-whitespace text: [" ", "3"]
     * counts, [" "] and an empty list do not.
     */
    private boolean isAnswered(Question q) {
        for (String response : q.response) {
            if (response != null && response.trim().length() > 0) return true;
        }
        return false;
    }

    /**
     * Only required == 1 is treated as required; any other value is not checked.
     */
    private boolean allRequiredAnswered() {
        for (Question q : form.Questions) {
            if (q.required == 1 && !isAnswered(q)) return false;
        }
        return true;
    }

    private void showForm() {
        // A non-empty Name, such as an evaluation name, is shown in place of the form description.
        tvFormName.setText(form.Name != null && form.Name.length() > 0 ? form.Name : form.FormDescription);
        int answered = 0;
        for (Question q : form.Questions) {
            if (isAnswered(q)) answered++;
        }
        // Counts over all questions of the form, for example "3 of 10 answered".
        tvProgress.setText(answered + " of " + form.Questions.size() + " answered");
        lvSections.setAdapter(new SectionAdapter());
    }

    /**
     * Backed by the sections field. It reads form when each row is drawn, so the adapter is set
     * only after form is loaded.
     */
    class SectionAdapter extends ArrayAdapter<Section> {
        SectionAdapter() {
            super(context, R.layout.prq_section_item, sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.prq_section_item, parent, false);
            Section section = sections.get(position);
            int total = 0;
            int answered = 0;
            // Each row scans every question for matching ParentCategoryID: a section with none
            // shows "0/0", and drawing all rows costs sections times questions.
            for (Question q : form.Questions) {
                if (q.ParentCategoryID == section.CategoryID) {
                    total++;
                    if (isAnswered(q)) answered++;
                }
            }
            ((TextView) row.findViewById(R.id.tvSectionName)).setText(section.CategoryDescription);
            ((TextView) row.findViewById(R.id.tvProgress)).setText(answered + "/" + total);
            return row;
        }
    }
}
