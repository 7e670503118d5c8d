/*
 * Shows one question as a spinning picker whose options come from question.responseList split on
 * '|', and keeps the chosen option as the single entry of question.response. The constructor
 * ensures a first response slot. draw then inflates the layout, fills the picker and restores the
 * stored answer, and configure applies the title settings. Each setter calls configure again. A
 * user change writes the picked option and calls the listener with the position, question and this
 * view.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_AlphaPicker extends LinearLayout {
    public Question question;
    NumberPicker picker;
    TextView tvQuestion;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    String[] data;
    Question_AlphaPicker thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_AlphaPicker(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        // draw reads and writes response.get(0), so an empty list gets one placeholder slot first.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    private void configure() {
        if (hideTitleAndHint) {
            tvQuestion.setVisibility(GONE);
        } else {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);

            if (questionNumber > 0) {
                // A positive number prefixes the text, so 3 with "Heart rate?" shows "3. Heart
                // rate?"; 0 or less shows the text alone.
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
        View view = inflater.inflate(R.layout.question_alpha_picker, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvQuestion.setText(question.questionText);

        //number picker
        picker = (NumberPicker) findViewById(R.id.picker);

        // The tags let code holding only this view read the question position and its title view.
        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);


        // String.split drops trailing empty pieces, so "Low|Mid|High|" gives three options and the
        // picker spans indexes 0 to 2.
        data = question.responseList.split("\\|");
        picker.setMinValue(0);
        picker.setMaxValue(data.length - 1);
        picker.setDisplayedValues(data);

        //initialize list
        if (question.response.get(0).trim().length() > 0) {

            // The stored answer is matched case-insensitively; with no match the picker value is
            // not set and the response keeps its old text.
            String currentResponse = question.response.get(0).trim();

            for (int i = 0; i < data.length; i++) {
                if (currentResponse.equalsIgnoreCase(data[i])) {
                    picker.setValue(i);
                    break;
                }
            }
        } else {
            // With no stored answer the first option becomes the answer, so an untouched picker
            // still records a value.
            question.response.set(0, data[0]);
        }

        //listener
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A user change writes the answer. newVal indexes data directly because the
                // minimum is 0.
                question.response.set(0, data[newVal]);
                raiseOnchangeEvent();
            }
        });

        configure();
    }

    public boolean isValid() {
        // Any option counts as an answer, so this returns true.
        return true;
    }

    /**
     * Does nothing until setOnQuestionChangedListener has been called.
     */
    private void raiseOnchangeEvent() {
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber,question,thisControl);
        }
    }
}
