/*
 * Result of an auto-login check: validity, customer and brand ids, names, email, zip code, digit
 * fragments, login flags and a message.
 */
package com.garrorex.api;

public class AutoLoginInfo {
    public String BarcodeID;
    public boolean IsValid;
    public int CustBrandID;
    public boolean HasLogin;
    public boolean HasEmail;
    public boolean IsPIF;
    public String FirstName;
    public String LastName;
    public String Email;
    public String FirstFiveDigit;
    public String Last4Digit;
    public String Zipcode;
    public int CustomerID;
    public String Message;
}
