/*
 * Shows the earned congratulations as a vertically paged list inside an AlertDialog with a Close
 * button. Callers build it through newInstance, which stores the list in the arguments bundle.
 * onCreateDialog reads the list back, sets up the RecyclerView with a LinearLayoutManager, a
 * one-item snap helper and a scroll listener, and then attaches a CongratsAdapter. When scrolling
 * stops, the listener updates the page label and asks the adapter to flip the badge now in view.
 */
package com.garrorex.garrorex.achievement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.esporta.R;

import java.util.ArrayList;

/*
This Dialog creates a congrats message when achievements criteria are met
 */
public class CongratsDialogFragment extends DialogFragment {

    TextView txtPage;

    RecyclerView lvCongratsList;
    CongratsAdapter adapter;
    ArrayList<Congrat> CongratsList;
    int totalNumber;

    LinearLayoutManager layoutManager;


    /**
     * The list comes from the arguments newInstance sets, so a dialog rebuilt after rotation has it
     * too.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() is null unless newInstance or another setArguments call ran, so a
        // fragment constructed directly fails here.
        CongratsList = (ArrayList<Congrat>) getArguments().getSerializable("congrats");
        totalNumber = CongratsList.size();


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_congrats, null);
        txtPage = view.findViewById(R.id.txtPage);
        lvCongratsList = view.findViewById(R.id.lvCongratsList);
        txtPage.setText("1 of " + String.valueOf(totalNumber));
        layoutManager = new LinearLayoutManager(getActivity());


        lvCongratsList.setLayoutManager(layoutManager);
        lvCongratsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so this runs each time a scroll or fling
                // settles.
                if (newState == 0) {
                    // The last visible item counts as the current page; for example, settling on
                    // position 2 of a 5-item list shows "3 of 5".
                    int currentPosition = layoutManager.findLastVisibleItemPosition();
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                    ImageView imgBadge = holder.itemView.findViewById(R.id.imgBadge);
                    txtPage.setText(String.valueOf(currentPosition + 1) + " of " + String.valueOf(totalNumber));
                    // The adapter is read back from the RecyclerView, so this still works even
                    // though GetmyCongrats sets it only after the listener is added.
                    adapter = (CongratsAdapter) lvCongratsList.getAdapter();
                    adapter.StartAnimation(imgBadge);
                }
            }
        });
        // Swipe one item at a time
        new SnapHelperOneByOne().attachToRecyclerView(lvCongratsList);

        // Runs after the listener and snap helper are attached; the first bind starts the first
        // badge's flip.
        GetmyCongrats();

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CongratsDialogFragment.this.dismiss();
            }
        });


        builder.setView(view);

        return builder.create();
    }

    public static CongratsDialogFragment newInstance(ArrayList<Congrat> congratsList) {
        Bundle args = new Bundle();
        args.putSerializable("congrats", congratsList);
        CongratsDialogFragment frag = new CongratsDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    private void GetmyCongrats() {
        adapter = new CongratsAdapter(getActivity(), CongratsList);
        lvCongratsList.setAdapter(adapter);

    }


    /**
     * Chooses the snap target from the vertical fling speed and the visible range, instead of the
     * inherited estimate.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();

            int currentPosition = layoutManager.getPosition(currentView);

            int targetPosition = -1;

            // Example: velocityY 800 targets the last visible item, -300 or 200 targets the first
            // visible one, and exactly 500 keeps the current snap view.
            if (velocityY > 500)
                targetPosition = position2;
            else if (velocityY < 500)
                targetPosition = position1;
            else
                targetPosition = currentPosition;

            // The visible-position lookups return -1 when nothing is laid out.
            if (targetPosition == -1) return RecyclerView.NO_POSITION;

            return targetPosition;

        }
    }

}
