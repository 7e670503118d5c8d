/*
 * Header of one form response, with its answers in ResponseDatas; Gson writes each public field
 * under its own name, and each answer row has its own ResponseId field.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class WlqResponse implements Serializable {
    
    public String  ResponseId;

    
    public int  FormId;

    
    public int  PTCustomerId;

    
    public int  FitnessCustomerId;

    
    public String  StartDate;

    
    public String  EndDate;

    
    public ArrayList<WlqResponseData> ResponseDatas;

    
    public String  DeviceCreateDate;

    
    public String  DeviceModifiedDate;

    
    public String  Name;

}
