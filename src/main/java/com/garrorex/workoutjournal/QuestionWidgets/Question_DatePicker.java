/*
 * Shows a date question as a title and a tappable value, and keeps the answer in slot 0 of the
 * question's response list. The constructor makes sure that slot exists and then draws. Tapping
 * opens a date picker, and for type 9 a time picker after it; both share one Calendar, and the
 * result goes through setValue to the display and then the change listener. The setters only
 * change display flags and rerun configure, so they may be called in any order after construction.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.data.Question;

import java.util.Calendar;
import java.util.Date;

/**
 * Date question (responseFormatTypeId 10) or date and time question (9). Tapping the value opens
 * the pickers; the answer is stored in the API date format, "yyyy-MM-dd" for a date and
 * "yyyy-MM-dd HH:mm:ss" with a time.
 */
public class Question_DatePicker extends LinearLayout {
    public Question question;
    TextView tvQuestion;
    TextView tvDate;
    private Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    boolean useHintMode = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_DatePicker thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_DatePicker(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        // Slot 0 is read and written with get(0) and set(0) everywhere below, so an empty list
        // gets a blank answer first; a blank answer leaves tvDate empty so its hint shows.
        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    private boolean withTime() {
        // Only 9 adds the time step; any other format id is handled as a date alone.
        return question.responseFormatTypeId == 9;
    }

    private void configure() {
        // Question 3 with text "Start" reads "3. Start"; a number of 0 or less drops the prefix.
        String text = questionNumber > 0 ? questionNumber + ". " + question.questionText : question.questionText;
        if (hideTitleAndHint || useHintMode) {
            tvQuestion.setVisibility(GONE);
        } else {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            tvQuestion.setText(text);
        }
        // In hint mode the question text moves into tvDate's hint in place of the title;
        // hideTitleAndHint wins over hint mode, hiding the title and falling back to the generic
        // select-date hint.
        tvDate.setHint(useHintMode && !hideTitleAndHint ? text : context.getString(R.string.question_SelectDate));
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

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_date, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvDate = (TextView) view.findViewById(R.id.tvDate);

        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        showValue();

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers open on the stored answer when it parses, else on the current
                // moment; the same Calendar carries the chosen date into the time step, whose hour
                // and minute also start from the stored time.
                final Calendar cal = Calendar.getInstance();
                Date current = parse(question.response.get(0));
                if (current != null) cal.setTime(current);

                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        cal.set(year, month, dayOfMonth);
                        if (withTime()) {
                            // The false argument asks for the 12-hour clock view.
                            new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cal.set(Calendar.MINUTE, minute);
                                    // Seconds are zeroed so the stored time carries no leftover
                                    // seconds from the current moment.
                                    cal.set(Calendar.SECOND, 0);
                                    setValue(Lib.formateDateForAPI(cal.getTime()));
                                }
                            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
                        } else {
                            setValue(Lib.formateDateForAPIShort(cal.getTime()));
                        }
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        configure();
    }

    private Date parse(String value) {
        if (value == null || value.trim().length() == 0) return null;
        Date d = Lib.getDateFromAPIDate(value.trim());
        // A value that fails as given is tried again with midnight appended, so a date-only answer
        // parses too; null means blank or unreadable.
        if (d == null) d = Lib.getDateFromAPIDate(value.trim() + " 00:00:00");
        return d;
    }

    private void setValue(String value) {
        question.response.set(0, value);
        showValue();
        raiseOnchangeEvent();
    }

    private void showValue() {
        Date d = parse(question.response.get(0));
        if (d == null) {
            // An unreadable answer is shown as stored rather than dropped.
            tvDate.setText(question.response.get(0));
        } else if (withTime()) {
            tvDate.setText(Lib.formatDateMedium(d) + " " + Lib.FormatTime(d));
        } else {
            tvDate.setText(Lib.formatDateMedium(d));
        }
    }

    public boolean isValid() {
        // Optional questions (required 0) always pass; a required one passes on any non-blank
        // text, whether or not it reads as a date.
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        // Without a listener a change is stored silently.
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
