/*
 * Serializable response with a barcode ID, a secret key, a status code that starts at -1, and a
 * message.
 */
package com.garrorex.api;

import java.io.Serializable;

public class BarcodeResponse implements Serializable {
    public int MobileBarcodeID;
    public String SecretKey;
    public int StatusCode = -1;
    public String Message = "";
    public String ServerTime;
}
