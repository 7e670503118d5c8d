/*
 * Serializable link from a service ID to a club number and a UI category ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CustomerServicesWithClub implements Serializable {

	public int ServiceID;
	public int ClubNumber;
	public int UICategoryId;
}
