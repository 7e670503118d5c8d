/*
 * Serializable member account: login name and password, barcode id, zip code, email, names,
 * FirstFiveDigit, customer id and a token.
 */
package com.garrorex.api;

import java.io.Serializable;

public class MemberAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Username;
    public String Password;
    public String BarcodeID;
    public String Zipcode;
    public String Email;
    public String FirstName;
    public String LastName;
    public String FirstFiveDigit;
    public int CustomerID;
    public String Token;
}
