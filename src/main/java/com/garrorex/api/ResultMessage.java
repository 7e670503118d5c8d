/*
 * Serializable pair of a boolean outcome and a message, with a constructor that sets both.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ResultMessage implements Serializable {

	public boolean Result;
	public String Message;
	
	
	public ResultMessage(boolean _Result, String _Message) {
		this.Result = _Result;
		this.Message = _Message;
	}
	
}
