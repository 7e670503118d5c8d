/*
 * Serializable record of one form response: ids, dates, flags and a list of WlqResponseData answer
 * rows.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WlqResponse implements Serializable {
	public String ResponseId;
	public int FormId=0;
	public String StartDate;
	public String EndDate;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public boolean IsActive;
	public int Uploaded=0;
	public int PTCustomerId;
	public int FitnessCustomerId;
	public String Name;
    /**
     * Left null until assigned; no list is created here.
     */
    public ArrayList<WlqResponseData> ResponseDatas;
}
