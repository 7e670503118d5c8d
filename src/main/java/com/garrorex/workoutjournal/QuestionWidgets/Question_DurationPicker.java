/*
 * Shows a duration question as a title over hour, minute and optional second pickers, with the
 * answer kept in response slot 0. The constructor makes sure that slot exists, then draw sets the
 * picker ranges, seeds the pickers from the stored answer and attaches one shared listener to all
 * three. Any picker change rebuilds the whole answer string and the minute total from all pickers
 * and reports it. Display setters may be called in any order after construction, since each reruns
 * configure.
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

/**
 * Duration question with hour, minute and optional second pickers. The answer in response slot 0
 * reads "H:mm" or "H:mm:ss", which Lib.timeToMinutes turns into minutes.
 */
public class Question_DurationPicker extends LinearLayout {
    public Question question;
    TextView tvQuestion;
    NumberPicker npHours;
    NumberPicker npMinutes;
    NumberPicker npSeconds;
    TextView tvSeconds;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    boolean useHintMode = false;
    boolean showSeconds = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_DurationPicker thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_DurationPicker(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        // Slot 0 must exist for get(0) and set(0) below; a blank answer leaves every picker at 0.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    private void configure() {
        // Hint mode has no field to carry the text, so the title stays above the pickers.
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
        // Hidden seconds keep their picker value but are left out of the next answer string.
        npSeconds.setVisibility(showSeconds ? VISIBLE : GONE);
        tvSeconds.setVisibility(showSeconds ? VISIBLE : GONE);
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

    public void setUseHintMode(boolean useHintMode) {
        this.useHintMode = useHintMode;
        configure();
    }

    /**
     * Only answers built after the call change; the stored string keeps its current form until a
     * picker moves.
     */
    public void showSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
        configure();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_duration, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        npHours = (NumberPicker) view.findViewById(R.id.npHours);
        npMinutes = (NumberPicker) view.findViewById(R.id.npMinutes);
        npSeconds = (NumberPicker) view.findViewById(R.id.npSeconds);
        tvSeconds = (TextView) view.findViewById(R.id.tvSeconds);

        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        // Hours stop at 23, so a duration of a day or more cannot be picked.
        npHours.setMinValue(0);
        npHours.setMaxValue(23);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(59);
        npSeconds.setMinValue(0);
        npSeconds.setMaxValue(59);

        // "1:05:30" sets 1, 5 and 30; a missing or unreadable part stays 0.
        String[] parts = question.response.get(0).trim().split(":");
        NumberPicker[] pickers = {npHours, npMinutes, npSeconds};
        // Seeding runs before the listener is attached, so it neither rewrites the answer nor
        // raises a change; a blank stored string stays blank until the user moves a picker.
        for (int i = 0; i < parts.length && i < pickers.length; i++) {
            try {
                pickers[i].setValue(Integer.parseInt(parts[i].trim()));
            } catch (Exception ex) {
            }
        }

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // One hour five minutes gives "1:05", and with seconds shown and 30 seconds
                // "1:05:30"; hours are not padded.
                String value = npHours.getValue() + ":" + String.format("%02d", npMinutes.getValue());
                if (showSeconds) value += ":" + String.format("%02d", npSeconds.getValue());
                question.response.set(0, value);
                // ResponseNumber counts whole minutes and leaves seconds out: 1:05:30 gives 1 * 60
                // + 5 = 65.
                question.ResponseNumber = npHours.getValue() * 60 + npMinutes.getValue();
                raiseOnchangeEvent();
            }
        };
        npHours.setOnValueChangedListener(listener);
        npMinutes.setOnValueChangedListener(listener);
        npSeconds.setOnValueChangedListener(listener);

        configure();
    }

    public boolean isValid() {
        // Optional questions (required 0) always pass; a required one passes only once slot 0
        // holds text, which means a stored answer was given or a picker has changed at least once.
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
