/*
 * Declares the callback question widgets use to report a changed answer with position, question
 * and view.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.view.View;

import com.garrorex.workoutjournal.data.Question;

public class QuestionInterface {
    public interface OnQuestionChangedListener {
        void onQuestionChanged(int position,Question question,View view);
    }

}
