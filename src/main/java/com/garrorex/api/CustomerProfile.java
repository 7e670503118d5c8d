/*
 * Combines a customer's basic record with account profiles, per-club services, QR and zone
 * settings, member status, and barcode details.
 */
package com.garrorex.api;

import java.util.ArrayList;

public class CustomerProfile  {
	private static final long serialVersionUID = 1L;

    public CustomerBasic customerBasic;
    /**
     * Both lists stay null until they are assigned, so check them before iterating.
     */
    public ArrayList<AccountProfile> accountProfile;
    public ArrayList<CustomerServicesWithClub> customerServicesByClub;
    public boolean isQRCodeAvailableToMember;
    public QRPageMessage qRPageMessage;
    /**
     * This is separate from CustomerBasic.IsCustomerDeviceActiveForQRCode, and nothing here keeps
     * the two in step.
     */
    public boolean isCustomerDeviceActiveForQRCode;
    public String ActiveQRDeviceId;
    public int IsCustomerQRActive;
    public String QRDeviceActivationDate;
    public int GeofencingAvailable;
    public int PrimaryBrandID;
    public MyZone MyZone;
    public MemberStatus memberStatus;
	 public String AccessList;
	 public String BrandList;
	 public String ServiceList;
	 public int MobileBarcodeID;
	 public String SecretKey;




}
