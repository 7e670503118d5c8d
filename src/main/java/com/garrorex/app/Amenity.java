/*
 * Serializable value holder for one club amenity: contact details, short and long descriptions, an
 * icon, license and service ids, and analytics tracking ids. The two-argument constructor sets
 * only the id and description, leaving the other strings null and the numbers 0. The full
 * constructor also fills contact, text and id fields, but not ImageId, ClubName, PublicSiteURL,
 * checked or the tracking ids.
 */
package com.garrorex.app;

import java.io.Serializable;

public class Amenity implements Serializable{
	
	public int AmenityID = 0;
	public String Description;
	public String URL;
	public String Name;
	
	
	public String PublicSiteURL = "";
	
	
	public String ShortDescription;
	public String LongDescription;
	public String Hours;
	public String ManagerName;
	public String Email;
	public String Phone;
	public String ClubName;
	public int ImageId;
	public int IconId = 0;
	public int LicensedAmenityId = 0;
	public int AmenityServiceId = 0;
	/**
	 * A mutable selection flag that neither constructor sets, so it starts false.
	 */
	public boolean checked;
	
	public int ShowDetail = 0;

	
	public String TrackingIdLoggedIn = ""; //ANALYTICS tracking ID for logged in user
	public String TrackingIdNotLoggedIn = ""; //ANALYTICS tracking ID for notloggedin in user

	
	public Amenity(int amenityid, String description) {
		super();
		AmenityID = amenityid;
		Description = description;
	}
	
	public Amenity(int amenityid, String description, String email, String hours,
			String managername, String name, String phone, String url,
			String shortdescription, String longdesription, int iconId, int licensedId, int serviceId, int showDetail) {
		super();
		AmenityID = amenityid;
		Description = description;
		Email = email;
		Hours = hours;
		ManagerName = managername;
		Name = name;
		Phone = phone;
		URL = url;
		ShortDescription = shortdescription;
		LongDescription = longdesription;
		IconId = iconId;
		LicensedAmenityId = licensedId;
		AmenityServiceId = serviceId;
		ShowDetail = showDetail;
	}
	
}
