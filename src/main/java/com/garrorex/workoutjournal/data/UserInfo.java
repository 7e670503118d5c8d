/*
 * Serializable holder with a single int field, UserName, starting at zero.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int UserName	=0;

}
