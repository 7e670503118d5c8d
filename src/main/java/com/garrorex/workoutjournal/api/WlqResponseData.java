/*
 * One answer row of a form response, linked to a header by ResponseId. ResponseNumber is 0 when
 * never set, because float fields default to zero.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;

public class WlqResponseData implements Serializable {
    
    public String  ResponseDataId;

    
    public int  CategoryId;

    
    public String  ResponseId;

    
    public int  QuestionId;

    
    public int  ResponseSetId;

    
    public String  ResponseText;

    
    public float  ResponseNumber;

    
    public String  DeviceCreateDate;

    
    public String  DeviceModifiedDate;

    
    public String  UnitOfMeasure;

}
