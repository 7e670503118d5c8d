/*
 * Turns a flat list of questions into ListView rows with section headers. init walks the questions
 * once, in their given order, and adds a header key each time ParentCategoryName differs from the
 * previous question's, then one key per question. rowKeys maps each list position to either a
 * section-title index or a question index, and getCount, getItem and getView all read through it.
 * Questions are not sorted, so a category that reappears after another gets a second header. A
 * question row shows its text, its responses joined together, and a checked box when that text is
 * not empty.
 */
package com.garrorex.workoutjournal.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.data.Question;

import java.util.ArrayList;

public class PRQSummaryDetailAdapter extends ArrayAdapter<Question> {

    Context context;
    ArrayList<Question> items;
    /**
     * One entry per visible row in display order, with headers and questions interleaved.
     */
    private ArrayList<Key> rowKeys = new ArrayList<Key>();
    /**
     * Titles in the order their headers were added; a header Key's id indexes this list.
     */
    private ArrayList<String> sectionTitles = new ArrayList<String>();
    int headerLayoutId;
    int layoutId;
    LayoutInflater inflater;

    public PRQSummaryDetailAdapter(Context context, int headerLayoutId, int layoutId, ArrayList<Question> values) {
        super(context, layoutId, values);
        items = values;
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.layoutId = layoutId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every row is inflated anew from the header or item layout, so the recycled view is
        // returned only if an exception occurs before inflation.
        View v = convertView;
        try {
            Key keyItem = rowKeys.get(position);
            if (keyItem.isHeader) {

                v = inflater.inflate(headerLayoutId, parent, false);
                TextView vh = (TextView) v.findViewById(R.id.txtTitle);
                vh.setText(sectionTitles.get(keyItem.id));
            } else {
                Question question = items.get(keyItem.id);
                v = inflater.inflate(layoutId, parent, false);
                TextView tv = (TextView) v.findViewById(R.id.txtQuestionName);
                tv.setText(question.questionText);
                tv = (TextView) v.findViewById(R.id.txtResponse);
                String response = "";
                // Response entries are appended with no separator, e.g. entries "3" and "kg"
                // display as "3kg".
                if (question.response.size() > 0) {
                    for (int j = 0; j < question.response.size(); j++) {
                        response += question.response.get(j);
                    }
                }
                tv.setText(response);

                CheckBox chk = (CheckBox) v.findViewById(R.id.chxAnswered);
                // INVISIBLE rather than GONE keeps the checkbox's space, so answered and
                // unanswered rows line up.
                if(response.length() > 0){
                    chk.setVisibility(View.VISIBLE);
                    chk.setChecked(true);
                }else{
                    chk.setVisibility(View.INVISIBLE);
                }


            }
        } catch (Exception ex) {
        }

        return v;
    }

    @Override
    public Question getItem(int position) {
        // Returns null for header rows and for positions outside the row list, so callers must
        // check for null.
        if (position < 0 || position >= rowKeys.size()) {
            return null;
        }
        Key keyItem = rowKeys.get(position);
        return keyItem.isHeader ? null : items.get(keyItem.id);
    }

    @Override
    public int getCount() {
        // The count includes header rows, e.g. 5 questions in 2 categories give 7 rows.
        return rowKeys.size();
    }

    // Builds the row list, inserting a header row whenever the parent category changes
    private void init() {
        // Example: categories A, A, B give rows header 0, question 0, question 1, header 1,
        // question 2. A first question whose category name is "" gets no header.
        String currentCategory = "";

        for (int i = 0; i < items.size(); i++) {
            if (!currentCategory.equals(items.get(i).ParentCategoryName)) {
                currentCategory = items.get(i).ParentCategoryName;
                sectionTitles.add(currentCategory);
                rowKeys.add(new Key(sectionTitles.size() - 1, true));
            }
            rowKeys.add(new Key(i, false));
        }
    }

    private class Key {
        public int id;
        public boolean isHeader;

        public Key() {
        }

        public Key(int id, boolean isHeader) {
            this.id = id;
            this.isHeader = isHeader;
        }
    }
}
