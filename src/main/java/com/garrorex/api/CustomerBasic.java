/*
 * Serializable profile of one customer. It holds identity and contact fields, the home club,
 * status, feature flags, and per-session training counts with their expiry dates.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.Date;

public class CustomerBasic implements Serializable {

	/**
	 * A fixed version ID keeps serialized customers readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public int ID;
	public String EncryptedID;
	public String FirstName;
	public String LastName;
	public String Address;
	public String Address2;
	public String City;
	public String State;
	public String Zipcode;
	public String HomePhone;
	public String WorkPhone;
	public String MobilePhone;
	public String Email;
	public String BarcodeID;
	public String LoginBarcodeID;
	public int ClubID;
	public boolean HasTraining;
    public int PTWeeklyLimited;
	public int CurrentStatus;
	public String MemberSince;
	/**
	 * Serializing a customer with Alerts set requires AccountAlerts to be Serializable; otherwise
	 * a NotSerializableException is thrown.
	 */
	public AccountAlerts Alerts;
	public int SourceID;


	public boolean HasTracking;
	public boolean HasGuests;
	public boolean HasCourts;
	/**
	 * Only these later flags and counts have explicit defaults. The fields above start at Java's
	 * 0, false or null.
	 */
	public boolean HasPremium = false;
	public int PauseCalls = 0;
	
	public boolean HasUnlimitedTraining = false;
	public String UnlimitedTrainingURL = "";
	public boolean HasUnlimitedPrivateTraining = false;
	public int PerSessionPt25 = 0;
	public int PerSessionPt50 = 0;
    public int Total30MinSessions;
    public int Total60MinSessions;
    public Date PerSessionPt50ExpirationDate;
    public Date PerSessionPt25ExpirationDate;


	public boolean IsCustomerDeviceActiveForQRCode = false;

    }
