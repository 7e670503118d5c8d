/*
 * Request body that Gson serializes for SaveWlqResponseLists, with response headers and answer
 * rows as two separate lists.
 */
package com.garrorex.workoutjournal.api;

import java.io.Serializable;
import java.util.ArrayList;

public class WlqResponseArray implements Serializable {

    
    public ArrayList<WlqResponse> wlqResponses;

    
    public  ArrayList<WlqResponseData> wlqResponseDatas;


}
