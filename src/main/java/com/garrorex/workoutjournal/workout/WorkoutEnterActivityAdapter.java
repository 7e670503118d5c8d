/*
 * Binds each set of one activity to a row in a G2Repeater. A row shows the set label and, when
 * history applies, a previous-data marker. Its popup menu deletes or duplicates the set, and a
 * nested WorkoutEnterSetAdapter edits the set's answers. The items list is the caller's own set
 * list, so menu actions change it directly and then send a local SaveData broadcast carrying the
 * action flag for the owning screen to persist. Answer edits in the nested adapter are passed on
 * through the set-level listener, tagged with the row's SetNo.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g2.lib.G2Repeater;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.QuestionWidgets.SetQuestionInterface;
import com.garrorex.workoutjournal.data.Form;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.QuestionHistoricalData;
import com.garrorex.workoutjournal.data.WorkoutResponseData;
import com.garrorex.workoutjournal.data.WorkoutSetData;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Backed by the same list the caller passes in; no copy is made.
 */
public class WorkoutEnterActivityAdapter extends ArrayAdapter<WorkoutSetData> {

    private Context context;
    int layoutId;
    LayoutInflater inflater;

    ArrayList<WorkoutSetData> items;
    Form inputForm;
    /**
     * Rows show previous values only when this is true and the set is not marked newInWorkout.
     */
    boolean showHistoricalData;

    /**
     * Action string of the local broadcast sent after delete or duplicate; receivers tell the two
     * apart by the "action" int extra.
     */
    public static String SaveData = "LAF-WorkoutEntryActivityAdapter";
    public static int ActionDelete = 1;
    public static int ActionDuplicate = 2;

    public WorkoutEnterActivityAdapter(Context context, int layoutId, String workoutActivityId,ArrayList<WorkoutSetData> args,Form form, boolean showHistoricalData) {
        super(context, layoutId, args);

        this.context = context;
        this.layoutId = layoutId;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        items = args;
        inputForm = form;

        this.showHistoricalData = showHistoricalData;

    }
    private SetQuestionInterface.OnQuestionChangedListener  onSetQuestionChangedListener = null;
    public void setOnQuestionChangedListener(SetQuestionInterface.OnQuestionChangedListener l)
    {
        onSetQuestionChangedListener =l;
    }
    @Override
    public WorkoutSetData getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >=0 && position < items.size())
            return  items.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null)
        {
            view = inflater.inflate(layoutId, parent, false);
        }
        // Any exception while binding is logged and the row view is still returned, possibly only
        // partly filled.
        try
        {
            final WorkoutSetData data = items.get(position);

            TextView tvSet = (TextView)view.findViewById(R.id.tvSet);
            tvSet.setText("Set "+data.SetNo);

            boolean showPreviousData = false;
            if (showHistoricalData && !data.newInWorkout)
                showPreviousData = true;

            if (showPreviousData && !data.newInWorkout)
            {
                TextView tvPrevious = (TextView)view.findViewById(R.id.tvPreviousSet);
                tvPrevious.setVisibility(View.VISIBLE);
            }


            // Each row fills the questions of a clone() of the shared form rather than the form
            // itself.
            Form form = (Form)inputForm.clone();
            ArrayList<QuestionHistoricalData> prevData = new ArrayList<QuestionHistoricalData>();
            for(int i=0;i<form.Questions.size();i++) {
                Question q = form.Questions.get(i);

                for (int ii = 0; ii < data.WorkoutResponses.size(); ii++) {
                    WorkoutResponseData r = data.WorkoutResponses.get(ii);
                    // Responses are matched to questions by ID; IDs of zero or less are skipped.
                    // Each match appends the saved answer to the question and adds one history
                    // entry, so prevData follows question order.
                    if (r.QuestionID>0 && r.QuestionID==q.questionId)
                    {
                        QuestionHistoricalData h = new QuestionHistoricalData();
                        q.response.add(r.TextValue);
                        h.prevTextValue = r.prevTextValue;
                        if (q.hasUnitOfMeasure )
                        {
                            q.selectedUnitOfMeasure =  r.UnitOfMeasure;
                            h.prevUnitOfMeasure = r.prevUnitOfMeasure;
                        }
                        else
                            h.prevUnitOfMeasure ="";
                        prevData.add(h);
                    }
                }
            }

            ImageView imgMenu = (ImageView)view.findViewById(R.id.imgMenu);
            // Each row's menu button is tagged with its position, and the popup handlers act on
            // that position.
            imgMenu.setTag(position);
            imgMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater1 = popup.getMenuInflater();
                    inflater1.inflate(R.menu.menu_workout_entry_options, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuAction_delete:
                                {
                                    Log.d("krg","delete selected");
                                    // After removal the remaining sets are renumbered 1..n in list
                                    // order. For example, deleting Set 2 of three leaves Sets 1
                                    // and 2, the old Set 3 becoming Set 2.
                                    items.remove(position);
                                    int index=0;
                                    for(int i=0;i<items.size();i++) {
                                        WorkoutSetData set = items.get(i);
                                        set.SetNo = ++index;
                                    }
                                    notifyDataChanged(ActionDelete);
                                    break;
                                }
                                case R.id.menuAction_duplicate:

                                {
                                    Log.d("krg", "duplicate selected");

                                    // The copy gets a new set ID and the next SetNo (size + 1),
                                    // and it is appended at the end. Each of its responses gets a
                                    // new response ID, is pointed at the new set ID and gets the
                                    // same modified date.
                                    WorkoutSetData duplicateData = (WorkoutSetData)items.get(position).clone();

                                    String deviceModifiedDate = Lib.currentDateTime();
                                    String setid = UUID.randomUUID().toString();
                                    duplicateData.WorkoutActivitySetID = setid;
                                    duplicateData.SetNo = items.size()+1;
                                    duplicateData.DeviceModifiedDate= deviceModifiedDate;


                                    for(int i=0;i<duplicateData.WorkoutResponses.size();i++)
                                    {
                                        WorkoutResponseData response = duplicateData.WorkoutResponses.get(i);
                                        response.WorkoutActivityResponseID = UUID.randomUUID().toString();
                                        response.WorkoutActivitySetID = setid;
                                        response.DeviceModifiedDate = deviceModifiedDate;
                                    }

                                    items.add(duplicateData);

                                    notifyDataChanged(ActionDuplicate);
                                    break;
                                }

                            }

                            return true;
                        }
                    });
                }
            });

            // The inner repeater edits this set's answers through the filled clone and its history
            // list.
            G2Repeater lvSets = (G2Repeater) view.findViewById(R.id.g2Repeater);

            WorkoutEnterSetAdapter adapter = new WorkoutEnterSetAdapter(context, R.layout.workout_entry_set_row,data.WorkoutActivitySetID, (form.Questions),prevData,showPreviousData);
            adapter.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
                public void onQuestionChanged(int questionId,Question q,View view){

                     // Negative question IDs are dropped. Otherwise the change is forwarded with
                     // this row's SetNo, which the listener uses to find the set.
                     if(q.questionId>=0) {
                          int position  = (Integer) view.getTag(R.id.tagPosition);

                         if (onSetQuestionChangedListener!=null)
                         {
                             onSetQuestionChangedListener.onQuestionChanged(data.SetNo,questionId,q,view);
                         }

                     }
                }
            });
            lvSets.setAdapter(adapter);

        }
        catch (Exception ex)
        {
            Log.d("krg","WorkoutSelectActivityAdapter: Error: "+ex.getMessage() );
        }

        return view;
    }

    /**
     * Sends a local broadcast with action SaveData and the given flag in the "action" extra
     * (ActionDelete 1 or ActionDuplicate 2).
     */
    private void notifyDataChanged(int actionFlag){

        Intent broadcast = new Intent();
        broadcast.setAction(SaveData);
        broadcast.putExtra("action",actionFlag);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(broadcast);

    }

}
