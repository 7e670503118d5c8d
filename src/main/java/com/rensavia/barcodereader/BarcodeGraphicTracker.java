/*
 * Follows one detected barcode for the vision pipeline, showing its graphic on the overlay while
 * it is seen and removing it when it goes missing or tracking ends. When a listener is set, the
 * first update whose display value passes the prefix filter is reported once. returnedResults then
 * freezes the tracker, so later updates neither redraw nor report.
 */
package com.rensavia.barcodereader;

import android.util.Log;

import com.rensavia.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeGraphicTracker extends Tracker<Barcode> {

    private GraphicOverlay<BarcodeGraphic> mOverlay;
    private BarcodeGraphic mGraphic;
    private onFound mOnFound;
    boolean returnedResults;

    public interface onFound {
        void onFound(Barcode barcode);
    }

    String[] allowablePrefix;

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        Log.d("krg","New BarcodeGraphicTracker");
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        mGraphic.setId(id);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {

        boolean updateItem = true;

        if (returnedResults == true)
            return;

        // A null prefix list accepts every value, and an empty one rejects all; for example,
        // prefixes {"AB","12"} pass "12345".
        if (allowablePrefix != null) {
            updateItem = false;
            for (int i = 0; i < allowablePrefix.length; i++) {
                if (item.displayValue.startsWith(allowablePrefix[i]))
                        updateItem = true;
            }
        }

        if (updateItem) {
            mOverlay.add(mGraphic);
            mGraphic.updateItem(item);
            // Without a listener, each passing update only redraws.
            if (mOnFound != null) {
                returnedResults = true;
                mOnFound.onFound(item);
            }
        }
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }

    public void setOnFound(onFound found) {
        mOnFound = found;
    }

    public void setAllowablePrefix(String[] prefix) {
        allowablePrefix = prefix;
    }
}
