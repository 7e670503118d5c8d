/*
 * Serializable holder of a username and password, both starting as empty strings.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Username	="";
	public String Password	="";
}
