/*
 * Edits one category's questions for a form already stored under "form_<FormID>". After reading
 * the CategoryID and FormID extras, DisplayQuestion loads the stored form, keeps the questions
 * whose ParentCategoryID equals CategoryID, and passes them to a QuestionAdapter shown in a
 * G2Repeater. Any question change reveals the save menu item, which this class handles by
 * finishing the activity. The complete button opens PRQSummaryActivity for the form. onPause
 * resets the "startpos" preference to 0 each time the screen leaves the foreground.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.g2.lib.G2Repeater;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class ProfileActivity  extends BaseActivityWorkoutJournal {

    Context context;
    QuestionAdapter adapter;
    G2Repeater listViewQuestion;
    TextView headerText;
    Button btnComplete;

    TextView tvSectionName;
    int FormID;
    int CategoryID;
    Form form;

    /**
     * QuestionList holds every question of the stored form; SubsetQuestions holds the chosen
     * category and is cleared and refilled by GetSubsetQuestions.
     */
    ArrayList<Question> QuestionList;
    ArrayList<Question> SubsetQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        menuAction = "Profile";
        context = this;

        listViewQuestion = (G2Repeater) findViewById(R.id.listViewQuestion);
        tvSectionName = (TextView) findViewById(R.id.tvSectionName);
        btnComplete = (Button)findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, PRQSummaryActivity.class);
                // Uses the FormId of the loaded form object, not the FormID extra directly.
                myIntent.putExtra("FormID", form.FormId);
                startActivity(myIntent);
            }
        });

        headerText = (TextView) findViewById(R.id.headerText);

        QuestionList = new ArrayList<Question>();
        SubsetQuestions = new ArrayList<Question>();

        //Load Data From Intent
        Intent intent = getIntent();
        // With no extras, both ids stay 0, which gives the storage key "form_0".
        CategoryID = 0;
        if (getIntent().getExtras() != null) {
            CategoryID = intent.getIntExtra("CategoryID", 0);
            FormID = intent.getIntExtra("FormID", 0);
        }

        DisplayQuestion();

    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously before onPause returns.
        editor.putInt("startpos",0);
        editor.commit();
    }

    private void DisplayQuestion(){
        String key = "form_" + FormID;
        Util u = new Util();
        // Relies on a form already being stored under this key, as PRQSummaryDetailActivity does
        // for incomplete forms.
        form = (Form)u.LoadObject(context, key);
        tvSectionName.setText(form.FormDescription);

        // This refers to the loaded form's own Questions list, not a copy.
        QuestionList = form.Questions;

        if (QuestionList.size() > 0) {
            PreferenceManager.getDefaultSharedPreferences(this);
            SubsetQuestions = GetSubsetQuestions(CategoryID);

            if (SubsetQuestions.size() > 0) {
                // The section name and button label come from the first matching question, e.g.
                // category "Nutrition" gives "Complete Nutrition".
                String ParentCategoryName = SubsetQuestions.get(0).ParentCategoryName;
                tvSectionName.setText(ParentCategoryName);
                btnComplete.setText("Complete " + ParentCategoryName);
            }

            headerText.setText(SubsetQuestions.size() + " Questions");

            if (SubsetQuestions.size() > 0) {

                adapter = new QuestionAdapter(this, SubsetQuestions, true, FormID, true);
                listViewQuestion.setAdapter(adapter);

                adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                    @Override
                    public void onQuestionChanged(int position, Question question, View responseView) {
                        // Uses the menu field from the base activity; the item stays visible after
                        // the first change.
                        menu.findItem(R.id.menu_action_save).setVisible(true);
                    }
                });
            }
        }
    }

    private ArrayList<Question> GetSubsetQuestions(int categoryID){
        // The same list object is returned and later given to the adapter, so calling this again
        // would change the adapter's data in place.
        SubsetQuestions.clear();
        if (QuestionList.size() > 0) {
            for(Question question: QuestionList){
                // Exact id match; category 0 selects questions whose ParentCategoryID is 0.
                if(question.ParentCategoryID == categoryID){
                    SubsetQuestions.add(question);
                }
            }
        }
        if(SubsetQuestions.size() > 0){
            tvSectionName.setText(SubsetQuestions.get(0).ParentCategoryName);
        }

        headerText.setText(SubsetQuestions.size() + " Questions");

        return SubsetQuestions;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.menu_action_save) {
            // Saving here only closes the screen.
            finish();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }
}
