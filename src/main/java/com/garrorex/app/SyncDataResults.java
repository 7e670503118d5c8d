/*
 * A batch of SyncData records together with the server's UTC time as text.
 */
package com.garrorex.app;

import java.util.ArrayList;

public class SyncDataResults {
    public ArrayList<SyncData> syncData;
    public String UTCServerTime;
}
