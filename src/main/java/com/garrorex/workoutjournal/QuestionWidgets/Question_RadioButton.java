/*
 * Shows a single-choice question as a title over a RadioGroup built from the question's option
 * string, with the chosen option's text kept in response slot 0. The constructor makes sure that
 * slot exists, then draw builds one button per option, checks the one matching the stored answer
 * and only then listens for changes. Each user selection overwrites slot 0 and notifies the
 * listener.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

/**
 * Single-choice question with one RadioButton per '|'-separated option in responseList; the
 * chosen text lives in response slot 0.
 */
public class Question_RadioButton extends LinearLayout {
    public Question question;
    RadioGroup radioGroup;
    TextView tvQuestion;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_RadioButton thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_RadioButton(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        // Slot 0 must exist for the get(0) and set(0) below; blank means nothing is checked.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    private void configure() {
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(GONE);
        } else {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);

            // A number above 0 becomes a prefix, as in "2. " before the question text.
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
        View view = inflater.inflate(R.layout.question_radio, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        String current = question.response.get(0).trim();
        // The bar is escaped because split takes a regex; "Yes|No|Maybe" gives three buttons,
        // trailing empty parts are dropped, and a null list gives no buttons.
        String[] options = question.responseList == null ? new String[0] : question.responseList.split("\\|");
        for (String option : options) {
            RadioButton rb = new RadioButton(context);
            // Each button needs its own id so the RadioGroup can keep one checked and report it by
            // id.
            rb.setId(View.generateViewId());
            rb.setText(option);
            radioGroup.addView(rb);
            // A stored answer matching an option, ignoring case, is checked before the listener
            // is attached, so it is not reported as a change.
            if (current.length() > 0 && current.equalsIgnoreCase(option)) {
                rb.setChecked(true);
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared; then nothing is found and nothing is
                // stored. The stored text is the option as listed, so an answer that only matched
                // ignoring case takes the option's case once reselected.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb != null && rb.isChecked()) {
                    question.response.set(0, rb.getText().toString());
                    raiseOnchangeEvent();
                }
            }
        });

        configure();
    }

    public boolean isValid() {
        // Optional questions (required 0) always pass; a required one passes once any option is
        // stored.
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        // Without a listener a selection is stored but not reported.
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
