/*
 * Numeric variant of Question_TextPlain for decimal answers: the keyboard offers digits and a
 * decimal point, and each edit also stores the parsed value.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.garrorex.workoutjournal.data.Question;

/**
 * Decimal question; the typed text is the answer and its value goes to ResponseNumber.
 */
public class Question_TextFloat extends Question_TextPlain {

    public Question_TextFloat(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs, position, question);
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @Override
    protected void setNumber(String value) {
        try {
            // "12.5" stores 12.5; blank or unparseable text such as "." stores 0 rather than
            // keeping the last value.
            question.ResponseNumber = Float.parseFloat(value.trim());
        } catch (Exception ex) {
            question.ResponseNumber = 0;
        }
    }
}
