/*
 * A serializable form made of questions, with a clone that copies the question list entry by entry
 * so a copy's answers can change apart from the source.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Form implements Serializable,Cloneable {
    /**
     * Random UUID made at construction; clone copies this value, so a copy keeps the same id.
     */
    public String ResponseId=UUID.randomUUID().toString();
    public int FormId;
    public ArrayList<Question> Questions;
    public int FormTypeId;
    public String Name;
    public String FormDescription;
    public String FormType;
    public String DeviceCreateDate;
    public String StartDate;
    public String EndDate;
    public boolean IsCompleted;
    
    
    @Override
    public Object clone()
    {
     Object o;
     Form f2;
     o = null;
     
     try {
	    o = super.clone();

	    f2=(Form)o;

	    //Clone the Questions
	    f2.Questions= new ArrayList<Question>();
	    // Questions must be non-null here; each entry is copied through Question.clone.
	    for (int loopCount=0;loopCount<Questions.size();loopCount++)
	    {
	        f2.Questions.add((Question)Questions.get(loopCount).clone());
	    }
	  }
	
	  catch(CloneNotSupportedException e) {				 
	    e.printStackTrace(); 
	  }
  
	  return o;
    }
}
