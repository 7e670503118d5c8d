/*
 * Holds the latest detection result for one tracked barcode and paints it on the overlay in green.
 * updateItem stores the result and asks the overlay to redraw. draw maps the box's corners through
 * translateX and translateY, strokes the box, and writes the raw value.
 */
package com.rensavia.barcodereader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.rensavia.camera.GraphicOverlay;

/**
 * Draws one tracked barcode on the overlay: a box around it and its value below.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private int id;
    private Paint rectPaint;
    private Paint textPaint;
    /**
     * Volatile so a result written by updateItem is seen by draw on another thread. Stays null
     * until the first updateItem, and draw paints nothing until then.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<BarcodeGraphic> overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
        textPaint = new Paint();
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36.0f);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read the field once so the null check and the drawing use the same result, even if
        // updateItem replaces it partway through.
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }
        // Copy the box into a new RectF and translate each edge separately. The value's baseline
        // is the translated bottom edge, starting at the left edge.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, textPaint);
    }
}
