/*
 * Builds a tracker and a fresh graphic for each barcode the multi-processor starts following, with
 * all of them sharing one overlay.
 */
package com.rensavia.barcodereader;

import com.rensavia.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    BarcodeGraphicTracker.onFound onFound;
    String[] allowablePrefix;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay) {
        mGraphicOverlay = barcodeGraphicOverlay;
    }

    /**
     * Used when results should be reported automatically; prefixes may be null to accept any
     * value.
     */
    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> barcodeGraphicOverlay, BarcodeGraphicTracker.onFound listener, String[] prefixes) {
        mGraphicOverlay = barcodeGraphicOverlay;
        onFound = listener;
        allowablePrefix = prefixes;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {

        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);

        // The listener and prefixes are attached only together: with no listener the prefix list
        // is ignored and the tracker just draws.
        if (onFound != null) {
            BarcodeGraphicTracker tracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic);
            tracker.setOnFound(onFound);
            tracker.setAllowablePrefix(allowablePrefix);
            return tracker;
        }

        return new BarcodeGraphicTracker(mGraphicOverlay, graphic);
    }
}
