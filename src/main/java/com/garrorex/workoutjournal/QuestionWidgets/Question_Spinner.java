/*
 * Shows one single-choice question as a Spinner whose first entry is blank. draw builds the option
 * list and selects the entry matching the stored answer without firing a change. It then attaches
 * the selection listener, and configure sets the title. Picking a different entry writes its text
 * into response slot 0 of the shared Question and notifies the optional listener.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

/**
 * Single-choice question shown as a drop-down of the '|'-separated options in responseList, led by
 * an empty entry for "no answer"; the choice lives in response slot 0.
 */
public class Question_Spinner extends LinearLayout {
    public Question question;
    Spinner spinner;
    TextView tvQuestion;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;
    /**
     * Index 0 is the blank entry, so option n of responseList sits at index n+1: "Easy|Hard" gives
     * ["", "Easy", "Hard"].
     */
    ArrayList<String> data = new ArrayList<String>();
    /**
     * The position currently shown; the selection listener compares against it to drop callbacks
     * that repeat the shown choice.
     */
    private int shownPosition = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_Spinner thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_Spinner(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    /**
     * Needs the title view found by draw; each setter re-runs it, so the settings can be applied
     * in any order.
     */
    private void configure() {
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(GONE);
        } else {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);

            if (questionNumber > 0) {
                tvQuestion.setText(questionNumber + ". " + question.questionText);
            } else {
                tvQuestion.setText(question.questionText);
            }
        }
    }

    public void setQuestionBackgroundColor(int questionBackgroundColor) {
        this.questionBackgroundColor = questionBackgroundColor;
        configure();
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
        configure();
    }

    public void setHideTitleAndHint(boolean hideTitleAndHint) {
        this.hideTitleAndHint = hideTitleAndHint;
        configure();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_spinner, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        spinner = (Spinner) view.findViewById(R.id.spinner);

        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        data.add("");
        if (question.responseList != null && question.responseList.length() > 0) {
            for (String option : question.responseList.split("\\|")) {
                data.add(option);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Starting at 1 keeps a blank answer on the blank entry. A stored "hard" matches "Hard" at
        // index 2 ignoring case, and an answer not in the list shows the blank entry without being
        // cleared.
        String current = question.response.get(0).trim();
        for (int i = 1; i < data.size(); i++) {
            if (current.equalsIgnoreCase(data.get(i))) {
                spinner.setSelection(i, false);
                shownPosition = i;
                break;
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback repeats the selection made above; only a different position
                // is an answer change.
                if (position != shownPosition) {
                    shownPosition = position;
                    // Choosing the blank entry stores "" and clears the answer; other entries
                    // store the list's own spelling, e.g. "Hard" rather than the "hard" that was
                    // stored.
                    question.response.set(0, data.get(position));
                    raiseOnchangeEvent();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        configure();
    }

    /**
     * Optional questions always pass; a required one fails while the blank entry is chosen.
     */
    public boolean isValid() {
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
