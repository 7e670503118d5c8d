/*
 * Serializable class with no fields besides its serial version id.
 */
package com.garrorex.workoutjournal.data;

import java.io.Serializable;

public class UserSettings implements Serializable {
	private static final long serialVersionUID = 1L;
}
