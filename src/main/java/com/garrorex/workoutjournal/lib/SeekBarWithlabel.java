/*
 * A seek bar that paints its current value, progress plus minimumValue, in bold white text
 * centered on the thumb after the standard bar is drawn. The thumb size and text size come from
 * dimension resources read once in the constructor.
 */
package com.garrorex.workoutjournal.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.garrorex.esporta.R;

public class SeekBarWithlabel extends AppCompatSeekBar {

    private TextPaint textPaint;
    /**
     * Only shifts the displayed number and does not change the bar's range; with minimumValue 5
     * and max 10, the labels run from 5 to 15.
     */
    public int minimumValue = 0;
    private int thumbSize;

    public SeekBarWithlabel(Context context) {
        this(context, null);
    }

    public SeekBarWithlabel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public SeekBarWithlabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.lafSeekbarThumb);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        int textSize = getResources().getDimensionPixelSize(R.dimen.lafSeekbarThumbText);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String textToDraw = String.valueOf(this.getProgress() + minimumValue);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(textToDraw, 0, textToDraw.length(), textBounds);

        // Padding minus the thumb offset is removed from each side, giving the span the thumb's
        // start position moves across.
        float trackWidth = getWidth() - (getPaddingLeft() - this.getThumbOffset()) - (getPaddingRight() - this.getThumbOffset());
        float percentComplete = ((float) this.getProgress()) / this.getMax();
        float thumbStartX = (trackWidth * percentComplete) + getPaddingLeft() - this.getThumbOffset();
        // Moves the text from the thumb's start toward its center; with thumbSize 40, the shift is
        // +20 px at 0% progress, 0 at 50% and -20 px at 100%.
        float thumbCenterAdjustment = (0.5f - percentComplete) * thumbSize;
        float textX = thumbStartX + thumbCenterAdjustment;
        // The baseline sits half the text height below the view's vertical middle, so digits
        // without descenders are centered vertically.
        float textY = ((float) this.getHeight() / 2) + ((float) textBounds.height() / 2);

        canvas.drawText(textToDraw, textX, textY, textPaint);
    }
}
