/*
 * Serializable answer row with the same fields as WlqResponseDetail: linking ids, text or numeric
 * value, device dates and upload flag.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class WlqResponseDetailData implements Serializable {
	public String ResponseDataId;
	public String ResponseId ;
	public int QuestionId;
	public int ResponseSetId;
	public int CategoryId;
	public String ResponseText;
	public float ResponseNumber;
	public String DeviceCreateDate;
	public String DeviceModifiedDate;
	public boolean IsActive;
	public int Uploaded=0;

}
