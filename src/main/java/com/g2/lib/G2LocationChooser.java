/*
 * Draws a bookable room plan inside the zoom layout it extends and reports taps on spots. setRoom
 * builds one white, bordered FrameLayout sized from the layout's margins and room size. It then
 * adds one G2LocationChooserItem per spot at its offset inside those margins, with item sizes and
 * positions passed through dpToPx and then scaleFactor. onTouchEvent stores the down point; on the
 * up point, findItem looks for the item holding both points and hands it to the OnLocationSelected
 * listener. setSelected and getItems work on the controls list that setRoom fills, so they see
 * nothing before setRoom runs.
 */
package com.g2.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.garrorex.api.SpotBookingItem;
import com.garrorex.api.SpotBookingRoomData;
import com.garrorex.api.SpotBookingRoomLayout;

import java.util.ArrayList;

/**
 * Zoomable room plan for spot booking. The room and its items are given in dp-sized room units
 * (SpotBookingRoomData) and drawn scaled by scaleFactor; a tap on an item is reported through
 * OnLocationSelected.
 */
public class G2LocationChooser extends G2ZoomLayout {

    /**
     * One spot of the room, as drawn by G2LocationChooserItem.
     */
    public static class LocationItem {
        public int id;
        public String text = "";
        public int x;
        public int y;
        public int width;
        public int height;
        public int imageId;
        public String imageName = "";
        public boolean selectable;
        public boolean selected;
        public boolean available;
    }

    Context context;
    FrameLayout room;
    SpotBookingRoomLayout roomLayout;
    double scaleFactor = 1;
    /**
     * Filled in data order by setRoom, which clears it first; setSelected and getItems use it.
     */
    ArrayList<G2LocationChooserItem> controls = new ArrayList<G2LocationChooserItem>();

    /**
     * Point of the last ACTION_DOWN in this view's coordinates, held until the matching ACTION_UP.
     */
    int downX;
    int downY;

    public G2LocationChooser(Context context) {
        super(context);
        this.context = context;
    }

    public G2LocationChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public G2LocationChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Replaces the room and all its items. Colours in the layout have no leading "#".
     */
    public void setRoom(SpotBookingRoomData data, double scaleFactor) {
        this.scaleFactor = scaleFactor;
        roomLayout = data.RoomLayout;
        removeAllViews();
        controls.clear();

        room = new FrameLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // BorderWidth goes in as given, without dp conversion or scaling; an unparsable
        // BorderColor becomes black.
        border.setStroke(roomLayout.BorderWidth, parseColor(roomLayout.BorderColor));
        room.setBackground(border);

        // For example margins of 10 and 10 around a 300 dp room, at density 2 and scale 0.5, give
        // (int)(640 * 0.5) = 320 px.
        int roomWidth = scaled(roomLayout.LeftMargin + roomLayout.RoomWidth + roomLayout.RightMargin);
        int roomHeight = scaled(roomLayout.TopMargin + roomLayout.RoomHeight + roomLayout.BottomMargin);
        addView(room, new FrameLayout.LayoutParams(roomWidth, roomHeight));
        setContent(room);

        if (data.Items == null)
            return;
        // The items need the activity itself; inside a dialog the view's context only wraps it.
        Context itemContext = context;
        // Stops at the first FragmentActivity, or at the first context that is not a
        // ContextWrapper, which is then used as is.
        while (!(itemContext instanceof FragmentActivity) && itemContext instanceof ContextWrapper) {
            itemContext = ((ContextWrapper) itemContext).getBaseContext();
        }
        for (SpotBookingItem spot : data.Items) {
            LocationItem item = new LocationItem();
            item.id = spot.Id;
            item.text = spot.Text == null ? "" : spot.Text;
            item.x = spot.X;
            item.y = spot.Y;
            item.width = spot.Width;
            item.height = spot.Height;
            item.imageId = spot.ImageId;
            item.imageName = spot.ImageName == null ? "" : spot.ImageName;
            // A spot already selected stays selectable even when the data marks it not selectable.
            item.selectable = spot.Selectable || spot.Selected;
            item.selected = spot.Selected;
            item.available = spot.Available;

            G2LocationChooserItem control = new G2LocationChooserItem(itemContext, item,
                    "#" + roomLayout.SelectedColor, "#" + roomLayout.AvailableColor,
                    "#" + roomLayout.UnavailableColor, "#" + roomLayout.NonselectableColor, scaleFactor);
            control.setValue(item.id);
            control.setContentDescription("Spot " + item.text);

            // One pixel is added after dp conversion and before scaling: 40 dp at density 2 and
            // scale 1 gives 81 px, while positions get no extra pixel.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int) ((G2ScreenLib.dpToPx(context, item.width) + 1) * scaleFactor),
                    (int) ((G2ScreenLib.dpToPx(context, item.height) + 1) * scaleFactor));
            lp.leftMargin = scaled(roomLayout.LeftMargin + item.x);
            lp.topMargin = scaled(roomLayout.TopMargin + item.y);
            room.addView(control, lp);
            controls.add(control);
        }
    }

    private int scaled(int dp) {
        return (int) (G2ScreenLib.dpToPx(context, dp) * scaleFactor);
    }

    /**
     * Adds the missing "#"; null or any text Color.parseColor rejects gives black.
     */
    private int parseColor(String color) {
        try {
            return Color.parseColor("#" + color);
        } catch (Exception ex) {
            return Color.BLACK;
        }
    }

    public ArrayList<G2LocationChooserItem> getItems() {
        return controls;
    }

    /**
     * Selects the item with this id and unselects every other selected one.
     */
    public void setSelected(int id) {
        // Only the matching id is set, and only other controls that are selected get cleared; if
        // ids repeat, all matches become selected.
        for (G2LocationChooserItem control : controls) {
            if (control.getValue() == id) {
                control.setSelected(true);
            } else if (control.getSelected()) {
                control.setSelected(false);
            }
        }
    }

    /**
     * The item that holds both the down and the up point of a tap, or null.
     */
    private G2LocationChooserItem findItem(int downX, int downY, int upX, int upY) {
        // Packed as down x, down y, up x, up y so one screenPointsToScaledPoints call converts
        // both points before they meet the child bounds.
        float[] pts = {downX, downY, upX, upY};
        screenPointsToScaledPoints(pts);
        if (room == null)
            return null;
        for (G2LocationChooserItem ui : controls) {
            // Item bounds are relative to room, so the room's offset in this layout is added;
            // edges count as inside.
            int left = room.getLeft() + ui.getLeft();
            int right = room.getLeft() + ui.getRight();
            int top = room.getTop() + ui.getTop();
            int bottom = room.getTop() + ui.getBottom();
            // Both down and up must fall in the same item, so a drag off a spot selects nothing;
            // the first match in list order wins.
            if (pts[0] >= left && pts[0] <= right && pts[2] >= left && pts[2] <= right
                    && pts[1] >= top && pts[1] <= bottom && pts[3] >= top && pts[3] <= bottom) {
                return ui;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, these two included, still goes on to the zoom layout's own handling, whose
        // result is returned.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                G2LocationChooserItem ui = findItem(downX, downY, (int) ev.getX(), (int) ev.getY());
                if (ui != null && mOnLocationSelected != null) {
                    mOnLocationSelected.onLocationSelected(ui);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnLocationSelected {
        void onLocationSelected(G2LocationChooserItem item);
    }
    OnLocationSelected mOnLocationSelected = null;

    public void setOnLocationSelected(OnLocationSelected listener) {
        mOnLocationSelected = listener;
    }
}
