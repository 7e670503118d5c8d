/*
 * Shows one question as an editable text field with an optional unit drop-down. The constructor
 * makes sure a response slot exists and calls draw. draw inflates the layout, loads the stored
 * text, attaches the text watcher, builds the unit list and finally runs configure for title, hint
 * and unit visibility. Every edit goes into response slot 0 of the shared Question, then through
 * setNumber, then to the optional listener; subclasses change only the keyboard and setNumber.
 */
package com.garrorex.workoutjournal.QuestionWidgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

/**
 * Free text question; the text lives in response slot 0. Question_TextInteger and
 * Question_TextFloat reuse it with a numeric keyboard, and then also keep the value in
 * ResponseNumber.
 */
public class Question_TextPlain extends LinearLayout {
    public Question question;
    TextView tvQuestion;
    EditText etResponse;
    Spinner spUOM;
    protected Context context;
    private int itemNumber;
    boolean hideTitleAndHint = false;
    boolean useHintMode = false;
    boolean showUOM = false;
    int questionBackgroundColor = android.R.color.transparent;
    int questionNumber = 0;
    /**
     * Empty until drawUnits finds a unit list; configure uses its length to decide whether the
     * drop-down may appear.
     */
    String[] units = new String[0];

    private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener = null;
    Question_TextPlain thisControl = this;

    public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener onQuestionChangedListener) {
        this.onQuestionChangedListener = onQuestionChangedListener;
    }

    public Question_TextPlain(Context context, AttributeSet attrs, int position, Question question) {
        super(context, attrs);
        this.context = context;
        this.question = question;
        this.itemNumber = position;

        if (this.question.response.size() == 0) this.question.response.add("");

        draw();
    }

    /**
     * Input type of the answer field; the numeric subclasses override it.
     */
    protected int getInputType() {
        // Called from draw during this class's constructor, so an override runs before the
        // subclass's own fields are set and must not depend on them.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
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

    /**
     * In hint mode the question text is shown inside the empty field instead of above it.
     */
    public void setUseHintMode(boolean useHintMode) {
        this.useHintMode = useHintMode;
        configure();
    }

    public void setShowUOM(boolean showUOM) {
        this.showUOM = showUOM;
        configure();
    }

    private void configure() {
        // Example: question 3 "Weight" gives "3. Weight"; with number 0 the text is used bare.
        String text = questionNumber > 0 ? questionNumber + ". " + question.questionText : question.questionText;
        // Hint mode moves the text into the field. Hiding wins over hint mode, so with both set,
        // neither title nor hint appears.
        if (hideTitleAndHint || useHintMode) {
            tvQuestion.setVisibility(GONE);
        } else {
            tvQuestion.setVisibility(VISIBLE);
            tvQuestion.setBackgroundColor(questionBackgroundColor);
            tvQuestion.setText(text);
        }
        etResponse.setHint(useHintMode && !hideTitleAndHint ? text : "");

        // The unit chooser shows only for a question with units, when asked for.
        if (showUOM && question.hasUnitOfMeasure && units.length > 0) {
            spUOM.setVisibility(VISIBLE);
        } else {
            spUOM.setVisibility(GONE);
        }
    }

    private void draw() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.question_text, this, true);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        etResponse = (EditText) view.findViewById(R.id.etResponse);
        spUOM = (Spinner) view.findViewById(R.id.spUOM);

        thisControl.setTag(R.id.tagPosition, itemNumber);
        thisControl.setTag(R.id.tagView, tvQuestion);

        etResponse.setInputType(getInputType());
        // The stored text is loaded before the watcher is attached, so building the widget neither
        // fires a change event nor recomputes ResponseNumber.
        etResponse.setText(question.response.get(0));

        etResponse.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // The answer and the number are updated before the listener is told, so it reads
                // the new values.
                question.response.set(0, value);
                setNumber(value);
                raiseOnchangeEvent();
            }
        });

        // drawUnits runs before configure, so units is filled by the time the drop-down's
        // visibility is decided.
        drawUnits();
        configure();
    }

    /**
     * Keeps the numeric value of the answer; plain text has none.
     */
    protected void setNumber(String value) {
    }

    /**
     * Units are the '|'-separated list of the question; the stored unit, else the default one, is
     * selected first.
     */
    private void drawUnits() {
        // Without a unit list, units stays empty and the drop-down hidden.
        if (question.unitOfMeasure == null || question.unitOfMeasure.trim().length() == 0) return;
        units = question.unitOfMeasure.split("\\|");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUOM.setAdapter(adapter);

        String current = question.selectedUnitOfMeasure != null && question.selectedUnitOfMeasure.length() > 0
                ? question.selectedUnitOfMeasure : question.defaultUnitOfMeasure;
        int selected = 0;
        // The match ignores case and falls back to the first unit: list "kg|lb" with stored "LB"
        // selects index 1; with nothing stored and no matching default it selects kg.
        for (int i = 0; i < units.length; i++) {
            if (units[i].equalsIgnoreCase(current)) {
                selected = i;
                break;
            }
        }
        spUOM.setSelection(selected, false);
        // Storing the list's own spelling lets the case-sensitive check in the listener treat the
        // first callback as no change.
        question.selectedUnitOfMeasure = units[selected];

        spUOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of unit raises the event; the callback for the initial
                // selection carries the same unit.
                if (!units[position].equals(question.selectedUnitOfMeasure)) {
                    question.selectedUnitOfMeasure = units[position];
                    raiseOnchangeEvent();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public boolean isValid() {
        // Optional questions always pass; a required one needs non-blank text.
        return question.required == 0 || question.response.get(0).trim().length() > 0;
    }

    private void raiseOnchangeEvent() {
        if (onQuestionChangedListener != null) {
            onQuestionChangedListener.onQuestionChanged(itemNumber, question, thisControl);
        }
    }
}
