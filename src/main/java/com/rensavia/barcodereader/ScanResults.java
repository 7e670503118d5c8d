/*
 * Outcome record sent to scanner listeners: a success flag, a status, error text, and the chosen
 * barcode, which stays null on failure.
 */
package com.rensavia.barcodereader;

import com.google.android.gms.vision.barcode.Barcode;

public class ScanResults {
    public boolean Success = false;
    public ScanStatus StatusCode;
    public String ErrorMsg = "";
    public Barcode BarcodeData = null;

    public enum ScanStatus {
        OK,
        PermissionsError,
        CannotInstall,
        NotInstalled
    }
}
