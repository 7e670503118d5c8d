/*
 * Checks whether the barcode detector is ready and returns the outcome as ScanResults, without
 * building a camera.
 */
package com.rensavia.barcodereader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.vision.barcode.BarcodeDetector;

public class Util {
    public ScanResults IsOperational (Context context) {
        ScanResults results = new ScanResults();

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        if (!barcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            // If the detector is not operational and storage is not low, the result keeps its
            // defaults: Success false, StatusCode null and an empty ErrorMsg.
            if (hasLowStorage) {
                results.Success = false;
                results.StatusCode = ScanResults.ScanStatus.CannotInstall;
                results.ErrorMsg = "Scanner not installed.";
            }
        } else {
            results.Success = true;
        }

        return results;
    }
}
