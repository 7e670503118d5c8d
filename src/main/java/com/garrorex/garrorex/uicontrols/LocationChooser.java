/*
 * Draws a floor-plan image in a zoomable layout and places tappable markers on it at positions
 * given in room units. setTemplate adds the plan image and records the room's size in those units.
 * setLocations then, after a posted delay, turns each LocationItems into a LocationChooserItem,
 * places it by scaling its x and y to the image's pixel bounds, and keeps it in controls. A tap
 * whose press and release both fall inside one marker reports that marker to the
 * OnLocationSelected listener. The selection methods recolour markers found by their item id.
 * setTemplate must come before setLocations, since placement divides by the stored room size.
 */
package com.garrorex.garrorex.uicontrols;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g2.lib.G2ProportionalImageView;
import com.g2.lib.G2ScreenLib;
import com.g2.lib.G2ZoomLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class LocationChooser extends G2ZoomLayout {
    //region Props

    int roomTop = 0;
    int roomBottom = 0;
    int roomLeft = 0;
    int roomRight = 0;
    int screenHeight = 0;
    int screenWidth = 0;
    int roomDefinedWidth = 0;
    int roomDefinedLength = 0;
    int roomOffsetLeft = 0;
    int roomOffsetTop = 0;
    /**
     * Pixels per room unit along each axis, recomputed from the plan image's current bounds on
     * every setLocation.
     */
    double scaleFactorWidth = 0;
    double scaleFactorLength = 0;
    int roomImageId = 0;
    Context context;
    public static class LocationItems {
        public int id;
        public String text;
        public int x;
        public int y;
        public int size;
        public int imageId;
        public boolean selected;
        public boolean available;
        public String selectedColor;
        public String availableColor;
        public String unavailableColor;
    }


    /**
     * The last list given to setLocations. The posted runnable reads this field when it runs, not
     * when it was posted.
     */
    ArrayList<LocationItems> locationItems = new ArrayList<LocationItems>();


    /**
     * Every marker added so far, in order of addition. Hit testing and the selection methods walk
     * this list, and findItem takes the first match.
     */
    ArrayList<LocationChooserItem> controls = new ArrayList<LocationChooserItem>();

    private long downStart = 0;

    //endregion

    //region Constructors
    public LocationChooser(Context context) {
        super(context);
        init(context);
    }

    public LocationChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
    }
    //endregion

    //region setLocations
    public void setLocations(ArrayList<LocationItems> items) {
        // Earlier markers are not removed, so a second call adds another set to the layout and to
        // controls.
        locationItems = items;
        // The items are placed after the next layout pass, once the room image has its bounds.
        post(new Runnable() {
            @Override
            public void run() {
                for (int z = 0; z < locationItems.size(); z++) {
                    setLocation(locationItems.get(z));
                }
            }
        });
    }
    //endregion

    //region setLocation
    public void setLocation(LocationItems item) {
        // set room offset
        ImageView iv = ((ImageView)findViewById(roomImageId));
        // Bounds are reread for each item, so the scale uses the image's laid-out position rather
        // than the values stored by setTemplate.
        roomTop = iv.getTop();
        roomBottom = iv.getBottom();
        roomLeft = iv.getLeft();
        roomRight = iv.getRight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        roomOffsetLeft = roomLeft;
        roomOffsetTop = roomTop;

        // Double arithmetic, so a room size of zero gives infinity or NaN here rather than an
        // exception.
        scaleFactorWidth = ((double) roomRight  - roomLeft) / roomDefinedWidth;
        scaleFactorLength = ((double) roomBottom  - roomTop) / roomDefinedLength;

        LocationChooserItem.LocationParameters parms = new LocationChooserItem.LocationParameters();
        parms.id = item.id;
        parms.text = item.text;
        parms.size = item.size;
        parms.imageId = item.imageId;
        parms.selected = item.selected;
        parms.available = item.available;
        parms.selectedColor = item.selectedColor;
        parms.availableColor = item.availableColor;
        parms.unavailableColor = item.unavailableColor;

        LocationChooserItem liv = new LocationChooserItem(context, parms);
        liv.setPadding(0,0,0,0);
        liv.setId(View.generateViewId());
        // The marker's value is the item id, which the selection methods match against.
        liv.setValue(item.id );

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1,1);
        int size2 = (item.size / 2);
        size2 = G2ScreenLib.dpToPx(context, size2);

        // Example: image bounds 20 to 620 across a room 30 units wide give 20 px per unit. An item
        // at x 10 with size 40 dp on a 2x screen has size2 of 40 px, so leftMargin is 20 + 200 -
        // 40 = 180, half a marker before the scaled point. topMargin works the same way.
        lp.leftMargin = roomOffsetLeft + (int) (item.x * scaleFactorWidth) - size2;
        lp.topMargin = roomOffsetTop + (int) (item.y * scaleFactorLength) - size2;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;

        // addView with lp replaces the layout params the marker set on itself in draw.
        this.addView(liv, lp);

        controls.add(liv);
    }
    //endregion

    public void setNewSelectedLocation(int oldLocationId, int newLocationId) {

        // Every marker whose value matches is changed. With equal old and new ids the marker ends
        // up selected, because the select test runs second.
        for (int z = 0; z < controls.size(); z++) {
            if (controls.get(z).getValue() == oldLocationId) {
                controls.get(z).setSelected(false);
            }
            if (controls.get(z).getValue() == newLocationId) {
                controls.get(z).setSelected(true);
            }
        }
    }

    /**
     * Applies the setting to every marker with this value; an unknown id changes nothing.
     */
    public void setSelected(int editId, boolean setting) {

        for (int z = 0; z < controls.size(); z++) {
            if (controls.get(z).getValue() == editId) {
                if (setting) {
                    controls.get(z).setSelected(true);
                } else {
                    controls.get(z).setSelected(false);
                }
            }
        }
    }

    public void setTemplate(int imageId, int widthFeet, int heightFeet) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        G2ProportionalImageView iv = new G2ProportionalImageView(context);
        iv.setPadding(0,0,0,0);
        // The generated id is kept in roomImageId so setLocation can find the plan image again
        // with findViewById.
        int rand = View.generateViewId();
        iv.setId(rand);
        roomImageId = rand;
        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageId));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1,1);
        // The plan fills the layout, centred, with a 10 dp margin on each side.
        lp.gravity = Gravity.CENTER;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.leftMargin = G2ScreenLib.dpToPx(context, 10);
        lp.topMargin =  G2ScreenLib.dpToPx(context, 10);
        lp.rightMargin =  G2ScreenLib.dpToPx(context, 10);
        lp.bottomMargin =  G2ScreenLib.dpToPx(context, 10);

        this.addView(iv, lp);

        ImageView iv2 = ((ImageView)findViewById(roomImageId));
        roomTop = iv2.getTop();
        roomBottom = iv2.getBottom();
        roomLeft = iv2.getLeft();
        roomRight = iv2.getRight();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // The room size is in the same units as the x and y of LocationItems; setLocation divides
        // by these values.
        roomDefinedWidth = widthFeet;
        roomDefinedLength = heightFeet;

        roomOffsetLeft = roomLeft;
        roomOffsetTop = roomTop;

        scaleFactorWidth = ((double) roomRight  - roomLeft) / roomDefinedWidth;
        scaleFactorLength = ((double) roomBottom  - roomTop) / roomDefinedLength;
    }

    /**
     * Deselecting recolours with the available colour, so only markers that are already selected
     * are touched.
     */
    public void unselectAll() {
        for(int z = 0; z < controls.size(); z++) {
            if (controls.get(z).getSelected() ) {
                controls.get(z).setSelected(false);
            }
        }
    }

    //region findItem
    private LocationChooserItem findItem(int downX, int downY, int upX, int upY) {
        // go through the list of controls and find the first one that contains
        // both the down and the up point
        boolean show = false;
        LocationChooserItem locationChooserItemToShow = null;

        for(int z = 0; z < controls.size(); z++) {
            LocationChooserItem ui = controls.get(z);

            // The array given to screenPointsToScaledPoints is read back afterwards. The hit test
            // uses whatever coordinates that call leaves in it, compared with the marker's own
            // left, top, right and bottom.
            float[] pts = { downX,  downY, upX, upY };
            screenPointsToScaledPoints(pts);


            float pointDownX = pts[0];
            float pointDownY = pts[1];
            float pointUpX = pts[2];
            float pointUpY = pts[3];

            // check that up and down are both inside the view
            if (pointDownX >= ui.getLeft() && pointDownX <= ui.getRight() &&
                    pointUpX >= ui.getLeft() && pointUpX <= ui.getRight() &&
                    pointDownY >= ui.getTop() && pointDownY <= ui.getBottom() &&
                    pointUpY >= ui.getTop() && pointUpY <= ui.getBottom()) {
                // Edges count as inside. Example: a marker spanning 100 to 150 horizontally
                // matches a press at 120 released at 150, but not one released at 151. A drag that
                // leaves the marker selects nothing.
                show = true;
            }
            if(show) {
                locationChooserItemToShow = ui;
                break;
            }
        }
        return locationChooserItemToShow;
    }
    //endregion

    int downX;
    /**
     * Press and release coordinates are kept in fields because they arrive in separate touch
     * events.
     */
    int downY;
    int upX;
    int upY;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case (MotionEvent.ACTION_DOWN) :
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downStart = Calendar.getInstance().getTimeInMillis();
                break;

            case (MotionEvent.ACTION_UP) :
                upX = (int) ev.getX();
                upY = (int) ev.getY();
                // The release is tested against the press position stored by the last ACTION_DOWN.
                LocationChooserItem ui = findItem(downX, downY, upX, upY);
                if (ui != null) {
                    processOnLocationSelected(ui);
                }
                break;

            case (MotionEvent.ACTION_CANCEL) :
                break;

            case (MotionEvent.ACTION_MOVE) :

                break;

            default:
                break;
        }

        // Every event is also passed to G2ZoomLayout's handler, and its result is what this method
        // returns.
        return super.onTouchEvent(ev);
    }

    //region events
    protected void processOnLocationSelected(View view) {
        // With no listener set, a tap on a marker is ignored.
        if (mOnLocationSelected != null) {
            mOnLocationSelected.onLocationSelected(view);
        }
    }

    OnLocationSelected mOnLocationSelected = null;
    // Interface/Listener for Location Selected
    public interface OnLocationSelected {
        void onLocationSelected(View v);
    }

    public void setOnLocationSelected(OnLocationSelected d) {
        mOnLocationSelected = d;
    }
    //endregion

}
