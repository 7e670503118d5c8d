/*
 * Schedule request covering several clubs at once. Club, class and category IDs are passed as
 * strings.
 */
package com.garrorex.api;

import java.io.Serializable;

public class MultiClubsClassScheduleRequest implements Serializable {
    public String StartDate;
    public String ClubIDs;
    public String ClassIDs;
	public String UICategoryIDs;
}
