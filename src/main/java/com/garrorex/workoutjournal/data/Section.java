/*
 * Serializable record of one form category: ids, description and whether it has responses.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class Section implements Serializable {
	public int FormId;
	public int CategoryID;
	public String CategoryDescription;
	public boolean HasResponses;
}
