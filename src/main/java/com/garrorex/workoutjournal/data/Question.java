/*
 * Serializable, cloneable question record; clone gives a copy with its own response list, so
 * answers recorded on the copy leave the source untouched.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One question of a workout form or questionnaire, with how it is answered and the member's
 * response.
 */
public class Question implements Cloneable,Serializable {
    private static final long serialVersionUID = 1L;
	public int categoryId;
    public int questionId;
    public int responseFormatTypeId;
    public String questionText;
    public String unitOfMeasure="";
    public String defaultUnitOfMeasure="";
    public String selectedUnitOfMeasure="";
    public String categoryName;
    public String defaultValue;    
    public String reaponseSetDescription;
    public int responseDataTypeId;
    public String responseList;    
    public int responseSetId;
    public int maxThatCanBeSelected=0;
    public int required;
    public boolean hasUnitOfMeasure=false;
    /**
     * Response strings given to the question; starts empty rather than null, so clone and callers
     * can iterate it at once.
     */
    public ArrayList<String> response= new ArrayList<String>();
    public float ResponseNumber;   
    /**
     * Random UUID made at construction; clone copies this value instead of making a new one.
     */
    public String ResponseDataId=UUID.randomUUID().toString();
    public boolean StartNewPage;
    public boolean ShowCategoryHeader;
    public int categoryQuestionSeq;
    public int ParentCategoryID;
    public String ParentCategoryName;
    public boolean showCategoryHeader;
    
    
    @Override
    public Object clone()
    {
     Object o;
     Question q2;
     o = null;
     
     try {
	    o = super.clone();

	    q2=(Question)o;

	    //Clone the responses
	    q2.response= new ArrayList<String>();
	    // Strings are immutable, so adding the same references yields an independent list; a
	    // source holding ["5","kg"] gives a copy whose list can be cleared without touching the
	    // source.
	    for (int loopCount=0;loopCount<response.size();loopCount++)
	    {
	        q2.response.add(response.get(loopCount));
	    }
	  }
	
	  catch(CloneNotSupportedException e) {				 
	    e.printStackTrace(); 
	  }
  
	  return o;
    }

}
