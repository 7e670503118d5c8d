/*
 * Serializable receipt header. The only constructor needs all three values, so there is no
 * no-argument form.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ReceiptSummary implements Serializable {

	public int CustomerCommunicationID;
	public String CreateDate;
	public String Subject;


	public ReceiptSummary(int _CustomerCommunicationID, String _CreateDate, String _Subject) {

		this.CustomerCommunicationID = _CustomerCommunicationID;
		this.CreateDate  = _CreateDate;
		this.Subject = _Subject;
	}

}
