package com.garrorex.workoutjournal.QuestionWidgets;

import android.view.View;

import com.garrorex.workoutjournal.data.Question;

public class SetQuestionInterface {
    /**
     * Receives the set's number, the question widget's position, its question and the widget
     * itself.
     */
    public interface OnQuestionChangedListener {
        void onQuestionChanged(int setNo, int questionId, Question question, View view);
    }

}
