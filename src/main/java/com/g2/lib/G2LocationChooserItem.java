/*
 * Builds one tile of a location picker from a LocationItem and tracks its selected and available
 * state in that same item. Only the constructor that takes the item draws anything: it stores the
 * colors and scale, then init calls draw, which sizes the view and adds a G2ProportionalImageView
 * holding a generated bitmap. Each bitmap is a stored image recolored with a PorterDuff SRC_IN
 * filter, so every opaque pixel takes the state's color while keeping its alpha. Selectable tiles
 * also get centered text on top. setSelected and setAvailable write into the shared item and swap
 * in a new bitmap.
 */
package com.g2.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.ImagesDBOpenHelper;

public class G2LocationChooserItem extends FrameLayout {

    FragmentActivity activity;
    Context context;
    /**
     * Free integer the caller attaches through setValue and reads back through getValue; no
     * drawing reads it.
     */
    public int value=0;
    /**
     * Same object the caller passed in, not a copy, so setSelected and setAvailable change the
     * caller's item too.
     */
    public G2LocationChooser.LocationItem parms;
    /**
     * Color strings are parsed with Color.parseColor when a bitmap is built; each of the four is
     * the tint for one tile state.
     */
    String selectedColor;
    String availableColor;
    String unavailableColor;
    String nonselectableColor;
    G2ProportionalImageView iv;
    /**
     * Multiplies the pixel size computed in draw; it is only set by the constructor that also sets
     * parms, which is the only case where draw runs.
     */
    double scaleFactor;


    String backgroundColor = "#FFFFFFFF";

    /**
     * Size in sp before buildSelectableFromImage multiplies it by five, so the default 5 becomes
     * 25 sp on the bitmap.
     */
    int fontSize = 5;
    String fontColor = "#FF000000";
    /**
     * Stroke width in pixels, read only by buildSelectableRectangle.
     */
    int borderWidth = 2;

    public G2LocationChooserItem(Context _context) {
        super(_context);
        init(_context, null);
    }

    public G2LocationChooserItem(Context _context, AttributeSet attrs) {
        super(_context, attrs, 0);
        init(_context, attrs);
    }

    public G2LocationChooserItem(@NonNull Context _context, AttributeSet attrs,
                                 int defStyle) {
        super(_context, attrs, defStyle, 0);
        init(_context, attrs);
    }

    public G2LocationChooserItem(@NonNull Context _context, AttributeSet attrs,
                                 int defStyle, int defMode) {
        super(_context, attrs, defStyle, defMode);
        init(_context, attrs);
    }

    /**
     * Fields are assigned before init because init runs draw immediately, and draw reads every one
     * of them.
     */
    public G2LocationChooserItem(@NonNull Context _context, G2LocationChooser.LocationItem parms, String selectedColor, String availableColor, String unavailableColor, String nonselectableColor, double scaleFactor){
        super(_context);
        this.parms = parms;
        this.selectedColor = selectedColor;
        this.availableColor = availableColor;
        this.unavailableColor = unavailableColor;
        this.nonselectableColor = nonselectableColor;
        this.scaleFactor = scaleFactor;
        init(_context, null);
    }
    private void init(Context _context, AttributeSet attrs) {
        context = _context;
        // Casts the view's context, so the view must be created with a FragmentActivity context or
        // a ClassCastException is thrown.
        activity = (FragmentActivity) this.getContext();
        if(parms != null)
            draw();
    }
    private void draw(){
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each dp size is converted to pixels and padded by one before scaling; the int casts
        // below truncate, so 81 px at a scale of 0.5 gives 40.
        int h = G2ScreenLib.dpToPx(context,parms.height)+1;
        int w = G2ScreenLib.dpToPx(context,parms.width)+1;

        h = (int) (h*scaleFactor);
        w = (int) (w*scaleFactor);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w,h);

        setLayoutParams(fl);

        iv = new G2ProportionalImageView(context);
        iv.setId(View.generateViewId());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        // The state chooses the tint: selected uses selectedColor, then available uses
        // availableColor, then unavailable uses unavailableColor. A non-selectable tile uses
        // nonselectableColor and gets no text.
        if(parms.selectable){
            if(parms.selected){
                Bitmap b = buildSelectableFromImage(context,  parms.imageId,  selectedColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
                iv.setImageBitmap(b);
            }
            else {
                if(parms.available){
                    Bitmap b = buildSelectableFromImage(context,  parms.imageId,  availableColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
                    iv.setImageBitmap(b);
                }
                else{
                    Bitmap b = buildSelectableFromImage(context,  parms.imageId,  unavailableColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
                    Bitmap b2 = buildSelectableFromImage(context,  parms.imageId,  unavailableColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
                    iv.setImageBitmap(b2);
                }
            }

        }
        else{
            Bitmap b = buildNonSelectableFromImage(context, parms.imageId,  nonselectableColor,  parms.width,  parms.height,  parms.text);
            iv.setImageBitmap(b);
        }
        addView(iv, lp);
    }

    public void setValue(int _value){
        value = _value;
    }
    public int getValue(){
        return value;
    }
    public G2LocationChooser.LocationItem getParms(){
        return parms;
    }

    public boolean getSelected(){
        return parms.selected;
    }

    /**
     * A non-selectable tile reports unavailable whatever its available flag holds.
     */
    public boolean isAvailable()
    {
        if(parms.selectable)
            return parms.available;
        else
            return false;
    }
    public boolean isSelectable()
    {
        return parms.selectable;
    }
    /**
     * For a selectable tile the redraw goes through setSelected with the current selection, so the
     * tile shows the selected or available color. A non-selectable tile keeps its existing bitmap.
     */
    public void setAvailable(){
        parms.available = true;
        if(parms.selectable)
            setSelected(parms.selected);
        invalidate();
    }

    /**
     * Overrides View.setSelected without calling super, so the view's own selected state is left
     * unchanged; only parms and the bitmap change. Passing false always redraws with
     * availableColor, whatever parms.available holds.
     */
    @Override
    public void setSelected(boolean selected){
        parms.selected = selected;

        if(selected){
            Bitmap b = buildSelectableFromImage(context,  parms.imageId,  selectedColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
            iv.setImageBitmap(b);
        }
        else{
            Bitmap b = buildSelectableFromImage(context,  parms.imageId,  availableColor,  parms.imageName,  parms.width,  parms.height,  parms.text,   fontSize,   fontColor);
            iv.setImageBitmap(b);
        }
    }

    /**
     * Resolves a drawable resource by name in this app's package and decodes it.
     */
    private Bitmap getImage(String imageName){
        int resID = getResources().getIdentifier(imageName , "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(getResources(), resID);
    }
    /**
     * Loads the image by id from the image database, using the SpotBooking image type.
     */
    private Bitmap getImage(int imageID){
        return ImagesDBOpenHelper.getInstance(context).GetImage(imageID, ImagesDBOpenHelper.imageType.SpotBooking.ordinal());
    }
    /**
     * Draws at five times the given size, so w=20 and h=10 give a 100x50 bitmap. The stored image
     * is stretched to fill it and tinted with circleColor through SRC_IN. The same Paint is then
     * given a text size and the fontColor filter, and the text is drawn centered. Any exception,
     * such as a color string parseColor rejects, returns a blank transparent bitmap at the
     * unscaled w by h.
     */
    private Bitmap buildSelectableFromImage(Context context, int imageID, String circleColor, String imageName, int w, int h, String text, int fontSize, String fontColor) {
        try {
            Bitmap mutableBitmap = getImage(imageID);

            int width = w*5;
            int height = h*5;
            mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, width, height, false);

            Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
            Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
            Paint paint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter (Color.parseColor(circleColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);

            Canvas canvas1 = new Canvas(bmp);
            canvas1.drawBitmap(mutableBitmap, 0, 0, paint);

            // text size in pixels
            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize * 5, context.getResources().getDisplayMetrics()));

            // draw text to the Canvas center
            float x = (width - paint.measureText(text))/2;
            // Baseline for vertical centering: with height 50, ascent -20 and descent 5, y = (50 +
            // 20 - 5) / 2 = 32.5, which puts the glyph box in the middle.
            float y = (height + (-paint.ascent()) - paint.descent())/2;

            ColorFilter cf = new PorterDuffColorFilter(Color.parseColor(fontColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(cf);

            canvas1.drawText(text, x, y, paint);
            return bmp;
        }
        catch(Exception ex)
        {
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Same five-times tinted copy of the stored image as buildSelectableFromImage, without any
     * text.
     */
    private Bitmap buildNonSelectableFromImage(Context context, int imageID, String circleColor, int w, int h, String text) {
        try {
            Bitmap mutableBitmap = getImage(imageID);

            int width = w*5;
            int height = h*5;
            mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, width, height, false);
            Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
            Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
            Paint paint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter (Color.parseColor(circleColor), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);

            Canvas canvas1 = new Canvas(bmp);
            canvas1.drawBitmap(mutableBitmap, 0, 0, paint);
            return bmp;
        }
        catch(Exception ex)
        {
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }
    /**
     * Draws at four times the size, so a size of 30 gives a 120x120 bitmap with center and radius
     * 60. With a border color, a full circle in that color is covered by a background circle 2 px
     * smaller, which leaves a 2 px ring.
     */
    private Bitmap buildSelectableCircle(Context context,int size, String text, String backgroundColor, int fontSize, String fontColor, String borderColor)
    {

        Paint paint = new Paint();

        size = size*4;
        fontSize = fontSize*4;
        float center = size/2;
        float radius = size/2;

        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Canvas
        Canvas canvas = new Canvas(bm);

        if(borderColor != null){
            paint.setColor(Color.parseColor(borderColor));
            canvas.drawCircle(center, center, radius, paint);

            paint.setColor(Color.parseColor(backgroundColor));
            canvas.drawCircle(center, center, (radius-2), paint);
        }
        else{
            paint.setColor(Color.parseColor(backgroundColor));
            canvas.drawCircle(center, center, radius, paint);

        }
        paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics()));

        float xPos = center - paint.measureText(text)/2;
        // Moves the baseline down by half the glyph's height above the baseline and up by half its
        // descent, which centers the text on the circle's center.
        float yPos = (center) + (-paint.ascent()/2) - paint.descent()/2;

        paint.setColor(Color.parseColor(fontColor)); //text color
        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }

    /**
     * Sizes are multiplied by four as in buildSelectableCircle; a null backgroundColor leaves the
     * area transparent.
     */
    private Bitmap buildSelectableRectangle(Context context,int w, int h, String text, String backgroundColor, int fontSize, String fontColor, String borderColor)
    {
        Paint paint = new Paint();

        w = w*4;
        h = h*4;
        fontSize = fontSize*4;

        Bitmap bm = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        if(backgroundColor != null){
            canvas.drawColor(Color.parseColor(backgroundColor));
        }
        if(borderColor != null){
            paint.setColor(Color.parseColor(borderColor));
            paint.setStrokeWidth(borderWidth);

            // Each stroke is centered borderWidth/2 in from its edge so the whole line stays
            // inside the bitmap; integer division turns 2 into 1. The vertical lines start and end
            // borderWidth in from the top and bottom so they do not overlap the horizontal ones.
            canvas.drawLine( 0f, 0f+(borderWidth/2), w, 0f+(borderWidth/2), paint );
            canvas.drawLine( 0f, h-(borderWidth/2), w, h-(borderWidth/2), paint );

            canvas.drawLine( 0f+(borderWidth/2), 0f+borderWidth, 0f+(borderWidth/2), h-borderWidth, paint );
            canvas.drawLine( w-(borderWidth/2), 0f+borderWidth, w-(borderWidth/2), h-borderWidth, paint );

        }

        paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics()));

        float cx = paint.measureText(text);

        float xPos = w/2 - cx/2;

        float yPos = (h/2) + (-paint.ascent()/2) - paint.descent()/2;

        paint.setColor(Color.parseColor(fontColor)); //text color
        canvas.drawText(text, xPos, yPos, paint);
        return bm;
    }

}
