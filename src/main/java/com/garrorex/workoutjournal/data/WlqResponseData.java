/*
 * Serializable record of one answer within a response, keyed by ResponseDataId and tied to its
 * parent through ResponseId.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class WlqResponseData implements Serializable {
    public String ResponseDataId;
    public String ResponseId;
    public int QuestionId;
    public int ResponseSetId;
    public int CategoryId;
    public String ResponseText;
    public float ResponseNumber;
    /**
     * Unit starts empty rather than null.
     */
    public String UnitOfMeasure="";
    public String DeviceCreateDate;
    public String DeviceModifiedDate;
    public boolean IsActive;
    public int Uploaded=0;
}
