/*
 * Builds the rows of a question list, one row per Question, each with an optional category header,
 * the question text and an input widget chosen by the question's response format number. getView
 * sets the header and text views first, then creates the widget and wires its change callback. For
 * a non-negative question id, each callback first tells the listener set through
 * setOnQuestionChangedListener. Then, when the adapter was built with shouldHandleEvent true, it
 * passes the question and the form id to AppLib.SaveForm. Callbacks read the listener field only
 * when they fire, so it can be set or replaced after rows are built.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.QuestionWidgets.Question_CheckBox;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DatePicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_RadioButton;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Slider;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Spinner;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextFloat;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextInteger;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextPlain;
import com.garrorex.workoutjournal.app.AppLib;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

/**
 * The list given to the constructor backs the ArrayAdapter and is also the list that getView and
 * get read by position, so both see the same items.
 */
public class QuestionAdapter extends ArrayAdapter<Question> {

    ArrayList<Question> QuestionList;

    Context context;
    int prevCatID;
    LayoutInflater inflater;
    /**
     * Null until setOnQuestionChangedListener is called. A null listener just skips forwarding;
     * saving still follows ShouldHandleEvent.
     */
    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    /**
     * When true, question text gets its 1-based position as a prefix. For example, the item at
     * position 4 shows "5. " before its text.
     */
    boolean showNo;
    /**
     * Form id passed to AppLib.SaveForm with every saved change.
     */
    int FormID;
    /**
     * When false, widget changes are only forwarded to the listener and nothing is saved from this
     * adapter.
     */
    boolean ShouldHandleEvent;

    public QuestionAdapter(Context context, ArrayList<Question> QuestionList, boolean showNo, int FormID, boolean shouldHandleEvent) {
        // The layout resource given to the superclass is 0 because rows come only from the
        // overridden getView, which inflates its own layout.
        super(context, 0, QuestionList);

        this.context = context;
        // Obtained once here and reused by every getView call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.QuestionList = QuestionList;
        // Records the category of the row built last; headers do not depend on it.
        this.prevCatID = 0;
        this.showNo = showNo;
        this.FormID = FormID;
        this.ShouldHandleEvent = shouldHandleEvent;
    }

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    /**
     * These fields are shared by all rows and overwritten on every getView call. After a call they
     * point at the views of the row just built.
     */
    LinearLayout linearlayoutInput;
    TextView tvHeader;
    TextView tvQuestionName1;
    TextView tvQuestionName;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate the view
        View rowView = inflater.inflate(R.layout.question_list_item_inputcontrol, parent, false);

        // The chosen input widget is added to this container further down.
        linearlayoutInput = (LinearLayout) rowView.findViewById(R.id.linearlayoutInput);

        tvHeader = (TextView) rowView.findViewById(R.id.tvHeader);
        tvQuestionName1 = (TextView) rowView.findViewById(R.id.tvQuestionName1);
        tvQuestionName = (TextView) rowView.findViewById(R.id.tvQuestionName);

        // position must be inside the list's bounds, or get throws before any widget is built.
        final Question question = QuestionList.get(position);

        // A row uses one of three layouts. A header plus tvQuestionName1, tvQuestionName1 alone,
        // or tvQuestionName alone when the header flag is off.
        if (question.ShowCategoryHeader) {
            // A header is hidden when this row's category equals that of the row at position - 1,
            // so the result does not depend on the order the list asks for rows.
            if (position > 0 && QuestionList.get(position - 1).categoryId == question.categoryId) {
                // Same category as the row above. For example, if rows 3 and 4 are both in
                // category 5, row 4 shows only its text in tvQuestionName1 and does not repeat the
                // category name.
                tvHeader.setVisibility(View.GONE);
                tvQuestionName.setVisibility(View.GONE);
                tvQuestionName1.setVisibility(View.VISIBLE);

                if (showNo) {
                    tvQuestionName1.setText((position + 1) + ". " + question.questionText);
                } else {
                    tvQuestionName1.setText(question.questionText);
                }
            } else {
                // Position 0 always lands here when its flag is set, as does the first row of each
                // new category.
                tvHeader.setVisibility(View.VISIBLE);
                tvQuestionName.setVisibility(View.GONE);
                tvQuestionName1.setVisibility(View.VISIBLE);

                // The category name comes from this row's own Question, not from the row above.
                tvHeader.setText(question.categoryName);
                if (showNo) {
                    tvQuestionName1.setText((position + 1) + ". " + question.questionText);
                } else {
                    tvQuestionName1.setText(question.questionText);
                }
            }
        } else {
            // With the flag off, the header stays hidden even when the category changes from the
            // row above.
            tvHeader.setVisibility(View.GONE);
            tvQuestionName1.setVisibility(View.GONE);
            tvQuestionName.setVisibility(View.VISIBLE);

            if (showNo) {
                tvQuestionName.setText((position + 1) + ". " + question.questionText);
            } else {
                tvQuestionName.setText(question.questionText);
            }
        }

        // Every row updates it, including rows with ShowCategoryHeader off.
        prevCatID = question.categoryId;
        // Each row gets its own AppLib, captured by that row's callback and used for every save it
        // makes.
        final AppLib lib = new AppLib();

        // An exception while building the widget is caught and logged with tag "LA". The row is
        // still returned, holding whatever the input container had by then, so one failing
        // question does not stop the list from drawing.
        try {
            // Picks the widget by response format number. The widgets differ in type and in setup
            // calls, but each wires the same callback logic.
            switch (question.responseFormatTypeId) {
                case 1:
                    // Every widget gets the context, a null attribute set, 1 and the row's
                    // Question. It then hides its own title and hint, because this row's text
                    // views already show the question.
                    final Question_RadioButton qrb = new Question_RadioButton(context, null, 1, question);
                    qrb.setHideTitleAndHint(true);
                    qrb.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            // The callback's question parameter shadows the row's question, so the
                            // listener and SaveForm get the Question the widget reports. Callbacks
                            // with negative ids are dropped: they are neither forwarded nor saved.
                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                // Forwarding comes before saving, so the listener sees each change
                                // before SaveForm is called for it.
                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qrb);
                    break;
                case 3:
                    final Question_TextPlain qtext = new Question_TextPlain(context, null, 1, question);
                    // Text-entry widgets (types 3, 5, 8, 9 and 10) have hint mode switched off.
                    qtext.setUseHintMode(false);
                    qtext.setHideTitleAndHint(true);
                    qtext.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qtext);
                    break;

                case 5:
                    final Question_TextInteger qint = new Question_TextInteger(context, null, 1, question);
                    qint.setUseHintMode(false);
                    qint.setHideTitleAndHint(true);
                    // Integer input (type 5) and float input (type 8) are the only widgets with
                    // setShowUOM(true).
                    qint.setShowUOM(true);
                    qint.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qint);
                    break;

                case 6:
                    final Question_Slider qslide = new Question_Slider(context, null, 1, question);
                    qslide.setHideTitleAndHint(true);
                    qslide.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qslide);
                    break;

                case 7:
                    final Question_Spinner qspinner = new Question_Spinner(context, null, 1, question);
                    qspinner.setHideTitleAndHint(true);
                    qspinner.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qspinner);
                    break;
                case 8:
                    final Question_TextFloat qtext2 = new Question_TextFloat(context, null, 1, question);
                    qtext2.setUseHintMode(false);
                    qtext2.setHideTitleAndHint(true);
                    qtext2.setShowUOM(true);
                    qtext2.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {
                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qtext2);
                    break;

                case 9:
                // Types 9 and 10 both get the date picker, with identical setup.
                case 10:
                    final Question_DatePicker qdt = new Question_DatePicker(context, null, 1, question);
                    qdt.setHideTitleAndHint(true);
                    qdt.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    // Hint mode is set here after the listener is attached, unlike the text
                    // widgets, which set it before.
                    qdt.setUseHintMode(false);
                    linearlayoutInput.addView(qdt);
                    break;

                case 12:
                    Question_CheckBox qck = new Question_CheckBox(context, null, 1, question);
                    qck.setHideTitleAndHint(true);
                    // Checkboxes (type 12) are laid out vertically.
                    qck.setLayoutDriection(LinearLayout.VERTICAL);
                    qck.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {

                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qck);
                    break;
                // Type 13 adds no input widget, so the row shows only its header and text.
                case 13:
                    break;
                default:
                    // Any number not matched above, such as 2, 4 or 11, falls back to a spinner,
                    // set up the same way as type 7.
                    Question_Spinner qdd = new Question_Spinner(context, null, 1, question);
                    qdd.setHideTitleAndHint(true);
                    qdd.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                        @Override
                        public void onQuestionChanged(int questionId, Question question, View v) {
                            if (questionId >= 0) {
                                if (onQuestionChangedListener != null)
                                    onQuestionChangedListener.onQuestionChanged(questionId, question, v);

                                if (ShouldHandleEvent)
                                    lib.SaveForm(question, context, FormID);
                            }
                        }
                    });
                    linearlayoutInput.addView(qdd);
                    break;
            }

        } catch (Exception e) {
            Log.d("LA", "QuestionAdapter: Error: " + e.getMessage());
        }
        // Return the completed view to render on screen
        return rowView;
    }

    /**
     * Reads straight from the constructor's list, the same list the ArrayAdapter holds, so this
     * gives the same item as getItem(pos).
     */
    public Question get(int pos) {
        return QuestionList.get(pos);
    }
}
