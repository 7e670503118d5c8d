/*
 * Serializable share request: barcode and customer IDs, a workout ID string, and the device create
 * and modify dates.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ShareWorkoutRequest implements Serializable {
    public int MobileBarcodeID;
    public int CustomerID;
    public String WorkoutID;
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
}
