/*
 * Serializable favorite-instructor record holding an instructor id and a millisecond ModifiedDate,
 * which is the current time unless the caller supplies one.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.util.Date;

public class FavoriteInstructor2 implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int InstructorId;
	public long ModifiedDate;
	
	public FavoriteInstructor2(){
		InstructorId = 0;
		ModifiedDate = 0;
	}
	
	public FavoriteInstructor2(int instructorId){
		InstructorId = instructorId;
		ModifiedDate = new Date().getTime();

	}
	
	public FavoriteInstructor2(int instructorId, long modifiedDate){
		InstructorId = instructorId;
		ModifiedDate = modifiedDate;
	}
	
}
