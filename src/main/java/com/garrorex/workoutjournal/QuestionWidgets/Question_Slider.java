/*
 * Renders one question as a SeekBar, with the current answer beside it and, when asked, its unit.
 * The constructor makes sure a response slot exists and calls draw. draw inflates the layout,
 * splits responseList into the bar's steps, places the thumb from the stored answer and attaches
 * the drag listener, then runs configure for the title and unit. A user drag writes into the
 * shared Question object and notifies the optional listener, and each setter re-runs configure
 * afterwards.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

/**
 * Question answered with a slider. A responseList of two numbers ("1|10") gives that whole-number
 * range; any other '|'-separated list gives one step per option. The value shown beside the
 * slider is the answer in response slot 0.
 */
public class Question_Slider extends LinearLayout {
    /**
     * Edited in place: answers are written straight into this object, so whoever passed it in sees
     * them without a getter.
     */
    public Question question;
    SeekBar seekBar;
    TextView tvQuestion;
    TextView tvValue;
    TextView tvUOM;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    boolean showUOM = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    /**
     * Filled by draw from responseList and read by the drag listener and toProgress; min is the
     * value at progress 0 and only counts in numeric mode.
     */
    String[] labels;
    int min = 0;
    boolean numeric = false;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    /**
     * Lets the anonymous listener pass the widget itself to the change callback.
     */
    Question_Slider thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_Slider(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        // Every later read of response.get(0) depends on this slot existing.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    /**
     * Needs the views found by draw, which the constructor runs first; each setter calls it again,
     * so the settings can be applied in any order.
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

        // The stored unit wins over the default: selected "lb" with default "kg" shows lb, and an
        // empty selection falls back to kg.
        String unit = question.selectedUnitOfMeasure != null && question.selectedUnitOfMeasure.length() > 0
                ? question.selectedUnitOfMeasure : question.defaultUnitOfMeasure;
        if (showUOM && question.hasUnitOfMeasure && unit != null && unit.length() > 0) {
            tvUOM.setVisibility(VISIBLE);
            tvUOM.setText(unit);
            // Writing the shown unit back means a default unit becomes the saved unit once it has
            // been displayed.
            question.selectedUnitOfMeasure = unit;
        } else {
            tvUOM.setVisibility(GONE);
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

    public void setShowUOM(boolean showUOM) {
        this.showUOM = showUOM;
        configure();
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_slider, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvValue = (TextView) view.findViewById(R.id.tvValue);
        tvUOM = (TextView) view.findViewById(R.id.tvUOM);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);

        // Keys the list position and the title view onto the widget, so code holding only the view
        // can reach both.
        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        // An empty or missing list yields one blank label, so the bar ends up with zero steps
        // rather than failing.
        labels = question.responseList == null || question.responseList.length() == 0
                ? new String[]{""} : question.responseList.split("\\|");
        int max;
        try {
            // Example: "1|10" gives min 1, max 10 and numeric mode; "Low|Mid|High" fails the first
            // parse; a one-entry list fails on labels[1]; "5|10|15" parses but is not numeric
            // because it has three entries.
            min = Integer.parseInt(labels[0].trim());
            max = Integer.parseInt(labels[1].trim());
            numeric = labels.length == 2;
        } catch (Exception ex) {
            numeric = false;
            max = 0;
        }
        // Progress always starts at 0: "1|10" gives max 9 above min, "Low|Mid|High" gives max 2,
        // one step per label.
        seekBar.setMax(numeric ? max - min : labels.length - 1);

        // The stored answer, else the question's default, places the thumb; the default is not
        // written to the answer until the user moves the slider.
        String current = question.response.get(0).trim();
        if (current.length() == 0 && question.defaultValue != null) current = question.defaultValue.trim();
        seekBar.setProgress(toProgress(current));
        // The label shows only the stored answer, so when the default places the thumb, the value
        // beside it stays blank.
        tvValue.setText(question.response.get(0));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made by code, so only a user drag counts as an answer.
                if (!fromUser) return;
                // Example: range "1|10" at progress 4 stores "5" and ResponseNumber 5; labels
                // "Low|Mid|High" at progress 2 store "High" and leave ResponseNumber as it was.
                String value = numeric ? String.valueOf(min + progress) : labels[progress];
                question.response.set(0, value);
                if (numeric) question.ResponseNumber = min + progress;
                tvValue.setText(value);
                raiseOnchangeEvent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        configure();
    }

    /**
     * Maps an answer back to a thumb position: numeric "7" with min 1 gives 6; a label matches
     * ignoring case; anything unparseable or unmatched, blank included, gives 0.
     */
    private int toProgress(String value) {
        if (numeric) {
            try {
                return Integer.parseInt(value) - min;
            } catch (Exception ex) {
                return 0;
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(value)) return i;
        }
        return 0;
    }

    public boolean isValid() {
        // Optional questions always pass; a required one needs a non-blank answer, and a default
        // that only placed the thumb does not count.
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
