/*
 * Builds one row per saved workout or template, showing its name, its formatted date and a menu
 * image that opens a popup of actions. The actions are: view the item, start a new workout from
 * it, rename it or make a template from it through WorkoutTemplateDialog, share it through
 * ScanQRCodeActivity, or delete it after a Yes/No confirmation. The items list is the same list
 * given to the ArrayAdapter superclass, so deleting and renaming edit it directly and then call
 * notifyDataSetChanged. When the last item is deleted, the adapter sends the local ListIsEmpty
 * broadcast instead, so the owning activity can swap in its empty message. Renames confirmed in
 * the dialog come back through the activity, which calls updateName.
 */
package com.garrorex.workoutjournal.workout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.workoutjournal.app.WorkoutDataOpenHelper;
import com.garrorex.workoutjournal.util.CreateNewWorkoutParameters;

import java.util.ArrayList;

public class WorkoutListPreviousAdapter extends ArrayAdapter<WorkoutList> {
    public static String ReturnedValue = "result";
    /**
     * Action of the local broadcast sent after the last row is deleted; the list activity's
     * receiver filters on it.
     */
    public static String ListIsEmpty = "LAF-ListIsEmpty";
    /**
     * The same list passed to super, so removals here change what the ArrayAdapter counts and
     * displays.
     */
    ArrayList<WorkoutList> items;
    Context context;
    int categoryId;
    int layoutId;
    int listType;
    ActivityResultLauncher<Intent> startForResult;
    boolean workoutInProgress;
    /**
     * Stored in App when a popup starts a new workout, so the next screen knows where the user
     * came from.
     */
    CreateNewWorkoutParameters createParameters;

    public WorkoutListPreviousAdapter(Context context, int layoutId, ArrayList<WorkoutList> items, int listTypeId, boolean workoutInProgress, CreateNewWorkoutParameters createParameters) {
        super(context, layoutId, items);
        this.items = items;
        this.context = context;
        this.categoryId = categoryId;
        this.layoutId = layoutId;
        this.listType = listTypeId;
        this.workoutInProgress = workoutInProgress;
        this.createParameters = createParameters;
    }

    @Override
    public WorkoutList getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutId, parent, false);

        final TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
        final TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
        final ImageView ibEdit = (ImageView) rowView.findViewById(R.id.imgMenu);

        // For a position past the end of items, the row's title, date and menu image are made
        // INVISIBLE, which keeps their space in the layout.
        if (position < items.size()) {
            WorkoutList workout = items.get(position);
            // Only the last row shows the filler view; with 5 items, position 4 is the one where
            // position + 1 == size.
            if((position + 1) == items.size()) {
                TextView tvFiller = (TextView) rowView.findViewById(R.id.vFiller);
                tvFiller.setVisibility(View.VISIBLE);
            }
            // The stored date is parsed from the API date format and then formatted with the
            // system's default date style.
            tvDate.setText(Lib.formatDateToSystemDefault(Lib.getDateFromAPIDate(workout.date)));
            tvTitle.setText(workout.name);

            ImageView imgMenu = (ImageView) rowView.findViewById(R.id.imgMenu);
            imgMenu.setTag(position);
            // Copied into finals so the listeners below can use this row's id and name after
            // getView returns.
            final String workoutId = workout.id;
            final String workoutName = workout.name;
            // This tag replaces the position set just above; onClick casts the tag back to
            // WorkoutList.
            imgMenu.setTag(workout);
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkoutList wl = (WorkoutList) v.getTag();
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    // Workouts and templates use different menu resources, so an item such as
                    // share may be absent, which is why its lookup is checked for null.
                    if(listType == 1) {
                        inflater.inflate(R.menu.menu_previous_workout, popup.getMenu());
                    } else {
                        inflater.inflate(R.menu.menu_previous_template, popup.getMenu());
                    }
                    popup.show();

                    // The share item's visibility is set after show() and follows the item's
                    // IsShared flag.
                    final MenuItem item = popup.getMenu().findItem(R.id.menuAction_ShareTemplate);
                    if(item != null) {
                        if (!wl.IsShared) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent;
                            switch (item.getItemId()) {
                                case R.id.menuAction_ViewWorkout:
                                    intent = new Intent(context, WorkoutSummaryActivity.class);
                                    intent.putExtra("Extra_WorkoutId", workoutId);
                                    context.startActivity(intent);
                                    break;
                                case R.id.menuAction_NewWorkout:
                                    // App receives the parameters before either activity starts,
                                    // whichever one is chosen.
                                    App.setCreateWorkoutParameters(createParameters);
                                    if (workoutInProgress) {
                                        intent = new Intent(context, WorkoutContinueOrAbandonActivity.class);
                                        // NO_HISTORY keeps the continue-or-abandon screen out of
                                        // the back stack once the user leaves it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    } else {
                                        intent = new Intent(context, WorkoutSummaryActivity.class);
                                    }
                                    intent.putExtra("Extra_WorkoutNew", true);
                                    // Both targets get the new-workout flag and the id of the item
                                    // it is based on.
                                    intent.putExtra("Extra_WorkoutId", workoutId);
                                    context.startActivity(intent);
                                    break;
                                case R.id.menuAction_RenameWorkout:
                                    FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                                    // The new name comes back through WorkoutTemplateDialog's
                                    // Dismissed broadcast, which the list activity passes to
                                    // updateName.
                                    WorkoutTemplateDialog editNameDialogFragment = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Rename, WorkoutTemplateDialog.Type.Workout, workoutId);
                                    editNameDialogFragment.show(fm, null);
                                    break;
                                case R.id.menuAction_ShareTemplate:
                                    ScanQRCode(wl.id);
                                    break;
                                case R.id.menuAction_MakeTemplate:
                                    FragmentManager fm2 = ((AppCompatActivity) context).getSupportFragmentManager();
                                    // Uses the same dialog in Create mode with Type.Template,
                                    // starting from this workout's id.
                                    WorkoutTemplateDialog editNameDialogFragment2 = WorkoutTemplateDialog.newInstance(WorkoutTemplateDialog.Action.Create, WorkoutTemplateDialog.Type.Template, workoutId);
                                    editNameDialogFragment2.show(fm2, null);
                                    break;
                                case R.id.menuAction_DeleteWorkout:
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                    AlertDialog alertDialog = alert.create();
                                    if (listType == 1) {
                                        alertDialog.setTitle("Delete Workout");
                                    } else {
                                        alertDialog.setTitle("Delete Template");
                                    }
                                    alertDialog.setMessage(workoutName);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is removed only if the database delete
                                            // reports success; the loop stops at the first row
                                            // with a matching id.
                                            if (WorkoutDataOpenHelper.getInstance(getContext()).deleteWorkout(workoutId)) {
                                                for(int i = 0; i < items.size(); i++) {
                                                    if(items.get(i).id.equals(workoutId)) {
                                                        items.remove(i);
                                                        // With two rows, deleting one leaves size 1 and
                                                        // refreshes the list; deleting the last leaves size
                                                        // 0 and broadcasts ListIsEmpty instead of
                                                        // refreshing.
                                                        if (items.size() > 0) {
                                                            notifyDataSetChanged();
                                                        } else {
                                                            Intent intent = new Intent();
                                                            intent.setAction(ListIsEmpty);
                                                            App.AppContext();
                                                            // LocalBroadcastManager delivers only to receivers
                                                            // registered through it in this app process, such as
                                                            // the list activity while it is resumed.
                                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // The No button leaves the items untouched, and the dialog
                                    // closes.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
            tvDate.setVisibility(View.INVISIBLE);
            ibEdit.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    private void ScanQRCode(String id) {
        Intent intent = new Intent(context, ScanQRCodeActivity.class);
        intent.putExtra("workoutid", id);
        context.startActivity(intent);
    }

    /**
     * Renames the first row whose id equals workoutId and refreshes the list; an unknown id
     * changes nothing. workoutId must not be null because equals is called on it.
     */
    public void updateName(String workoutId, String newName) {
        // use passed in workout id to find the correct workout to update
        for (int index = 0; index < items.size(); index++) {
            String iId = items.get(index).id;
            if (workoutId.equals(iId)) {
                // update the name in the item
                items.get(index).name = newName;

                // notify the adapter that the underlying data source has changed.
                notifyDataSetChanged();
                break;
            }
        }
    }
}
