/*
 * Contact details of a guest, with club id, guest pass type id and client IP address.
 */
package com.garrorex.api;

public class Guest {
    public String FirstName;
    public String LastName;
    public String Email;
    public String PhoneNumber;
    public String PhoneType;
    public int ClubID;
    public int GuestPassTypeID;
    public String ClientIP;
}
