/*
 * Shows one multi-choice question as a row or column of check boxes built from
 * question.responseList split on '|', and keeps the texts of all ticked boxes in
 * question.response. draw inflates the layout and sets the header, then calls configure. configure
 * sets the numbered title and rebuilds the boxes, and every setter calls it, so changing
 * orientation or direction redraws with the current ticks. Each tick change rebuilds the response
 * list from the boxes and notifies the listener.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

public class Question_CheckBox extends LinearLayout {
    public Question question;
    LinearLayout linearlayoutcheckboxes;
    TextView tvQuestion;
    private Context context;
    Question_CheckBox thisControl;
    /**
     * Orientation of the box container, vertical unless setOrentation changes it.
     */
    int orentation = LinearLayout.VERTICAL;
    /**
     * Applied to each box; 0 equals View.LAYOUT_DIRECTION_LTR, so by default the box is drawn
     * before its text.
     */
    int layoutDirection = 0;

    TextView headerText;

    boolean hideTitleAndHint = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    private int itemNumber;
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_CheckBox(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        thisControl = this;
        this.question = question;
        this.setOrientation(VERTICAL);
        this.itemNumber = position;

        // The empty placeholder stays until the first tick; BuildResponses then clears it. Boxes
        // are created checked for each option already stored in the response.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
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

    public void setOrentation(int ori) {
        orentation = ori;
        configure();
    }

    public void setLayoutDriection(int layoutDirection) {
        this.layoutDirection = layoutDirection;
        configure();
    }


    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_checkbox, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestionName);
        linearlayoutcheckboxes = (LinearLayout) view.findViewById(R.id.linearlayoutcheckboxes);

        headerText = (TextView) view.findViewById(R.id.headerText);
        // headerText is set once here; tvQuestion, which may carry a number or be hidden, is
        // handled in configure.
        headerText.setText(question.questionText);

        configure();
    }

    /**
     * Every setter ends here and rebuilds all boxes through addCheckBox, which checks them again
     * from the values kept in question.response.
     */
    private void configure() {
        if (!hideTitleAndHint) {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);

            if (questionNumber > 0) {
                tvQuestion.setText(questionNumber + ". " + question.questionText);
            } else {
                tvQuestion.setText(question.questionText);
            }
        } else {
            tvQuestion.setVisibility(GONE);
        }
        addCheckBox(question.responseList);
    }

    public void addCheckBox(String responseList) {
        // Old boxes are removed first so repeated configure calls don't stack duplicates.
        linearlayoutcheckboxes.removeAllViews();
        linearlayoutcheckboxes.setOrientation(orentation);

        // TextUtils.split returns no pieces for an empty string and keeps empty pieces, so ""
        // makes no boxes and "Yoga||Row" makes three, the middle one blank.
        String[] resposeArray = TextUtils.split(responseList, "\\|");
        for (int i = 0; i < resposeArray.length; i++) {

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final CheckBox checkbox = new CheckBox(context);
            checkbox.setId(View.generateViewId());
            checkbox.setText(resposeArray[i]);
            checkbox.setLayoutDirection(layoutDirection);
            checkbox.setLayoutParams(layoutParams);
            // Ticks are restored by exact, case-sensitive text match against the stored responses.
            checkbox.setChecked(question.response.contains(resposeArray[i]));

            thisControl.setTag(R.id.tagPosition, itemNumber);

            // The listener is attached after setChecked, so restoring ticks neither rebuilds the
            // response nor notifies anyone.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    BuildResponses();
                    raiseOnchangeEvent();
                }
            });

            linearlayoutcheckboxes.addView(checkbox);
        }
    }

    private void BuildResponses() {
        // The list is rebuilt from scratch on each change, which also drops the empty placeholder;
        // with options Yoga|Spin|Row and Row then Yoga ticked it becomes [Yoga, Row] in box order,
        // and unticking all leaves it empty.
        question.response.clear();

        //Iterate through all the check box, and add the check box text to response.
        for (int j = 0; j < linearlayoutcheckboxes.getChildCount(); j++) {
            // The cast holds because addCheckBox puts only CheckBox views into this container.
            CheckBox checkbox = (CheckBox) linearlayoutcheckboxes.getChildAt(j);

            if (checkbox.isChecked()) {
                question.response.add(checkbox.getText().toString());
            }
        }
    }

    private void raiseOnchangeEvent() {
        // Does nothing until setOnQuestionChangedListener has been called.
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
