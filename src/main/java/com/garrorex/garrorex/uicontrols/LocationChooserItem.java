/*
 * One marker on the location plan: a square image tinted with colour strings for selected,
 * available and unavailable. Only the constructor that takes LocationParameters draws anything.
 * The selection accessors read parms and the drawn image, so on markers built by the other
 * constructors they throw a NullPointerException. The numeric value is kept apart from parms and
 * is what LocationChooser matches ids against.
 */
package com.garrorex.garrorex.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.g2.lib.G2ScreenLib;

public class LocationChooserItem extends FrameLayout {

    //region Props
    public static class LocationParameters {
        public int id;
        public String text;
        public int size;
        public int imageId;
        public boolean selected;
        public boolean available;
        public String selectedColor;
        public String availableColor;
        public String unavailableColor;
    }



    Context context;
    FragmentActivity activity;

    //View Controls
    ImageView iv;

    //Other Parms
    public int value = 0;
    LocationParameters parms;


    // constructors
    public LocationChooserItem(Context context) {
        super(context);
        init(context,null);
    }

    public LocationChooserItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context,attrs);

    }

    public LocationChooserItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context,attrs);
    }

    public LocationChooserItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * This is the constructor that sets parms. draw() reads parms, so the other constructors do
     * not draw.
     */
    public LocationChooserItem(final Context context, LocationParameters parms) {
        super(context);
        // Set before init, because init decides from parms whether to draw.
        this.parms = parms;
        init(context,null);
    }


    //endregion

    //region init
    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // getContext() must be a FragmentActivity, otherwise this cast throws ClassCastException.
        activity = (FragmentActivity) getContext();
        if(parms != null)
            draw();
    }
    //endregion

    //region draw
    private void draw() {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // parms.size is read as density-independent pixels and converted here for the image's
        // layout params.
        int widthHeight = G2ScreenLib.dpToPx(context, parms.size);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1,1);
        lp.height = G2ScreenLib.dpToPx(context, widthHeight);
        lp.width = G2ScreenLib.dpToPx(context, widthHeight);
        // These params are replaced when the marker is added with its own layout params, as
        // LocationChooser does.
        this.setLayoutParams(lp);

        iv = new ImageView(context);
        iv.setId(View.generateViewId());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(widthHeight,widthHeight);
        llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The image fills the marker, whatever size its params were created with.
        llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), parms.imageId);
        iv.setImageBitmap(bitmap);

        // Selected wins over available, which wins over unavailable. Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        if (parms.selected) {
            iv.setColorFilter(Color.parseColor(parms.selectedColor));
        } else if (parms.available) {
            iv.setColorFilter(Color.parseColor(parms.availableColor));
        } else {
            iv.setColorFilter(Color.parseColor(parms.unavailableColor));
        }

        this.addView(iv, llp  );

    }
    //endregion


    // region get set
    public void setValue(int value) {
        // Holds the id that LocationChooser sets from the item, separate from parms.id.
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    public LocationParameters getParms() { return parms; }

    public boolean getSelected() {
        return parms.selected;
    }

    public boolean getAvailable() {
        return parms.available;
    }

    /**
     * A selected marker keeps its selected tint; only the stored flag changes.
     */
    public void setAvailable() {
        parms.available = true;
        if (!parms.selected) {
            iv.setColorFilter(Color.parseColor(parms.availableColor));
        }
        invalidate();
    }

    @Override
    public void setSelected(boolean setting) {
        this.parms.selected = setting;
        if (setting) {
            iv.setColorFilter(Color.parseColor(parms.selectedColor));
        } else {
            iv.setColorFilter(Color.parseColor(parms.availableColor));
        }
    }
    // endregion


}
