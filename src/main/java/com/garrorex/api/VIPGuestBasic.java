/*
 * Serializable guest record with contact fields, pass IDs and three dates. Strings default to ""
 * and IDs to 0.
 */
package com.garrorex.api;

import java.io.Serializable;
import java.util.Date;

public class VIPGuestBasic implements Serializable {
    public int GuestID = 0;
    public int ClubID = 0;
    public String FirstName = "";
    public String LastName = "";
    public String Phone = "";
    public String CellPhone = "";
    public String Email = "";
    public int JoinOutcomeID = 0;
    public Date CreateDate = new Date();
    public int GuestPassID = 0;
    public int GuestPassTypeID = 0;
    public Date IssueDate = new Date();
    public Date ExpireDate = new Date();

    /**
     * Each Date field initializer first creates a Date for the current time, and this constructor
     * then moves all three to the same sentinel instant.
     */
    public VIPGuestBasic() {
        CreateDate.setTime(-62135568000000L);  // start of year 1, marks the date as unset
        ExpireDate.setTime(-62135568000000L);
        IssueDate.setTime(-62135568000000L);
    }

    /**
     * Stores the passed Date objects themselves rather than copies, so later changes made through
     * the caller's references show up here. The Dates made by the field initializers are
     * discarded.
     */
    public VIPGuestBasic(int _GuestID, int _ClubID, String _FirstName, String _LastName, String _Phone, String _CellPhone, String _Email, int _JoinOutcomeID, Date _CreateDate, int _GuestPassID, int _GuestPassTypeID, Date _IssueDate, Date _ExpireDate) {

        this.GuestID = _GuestID;
        this.ClubID = _ClubID;
        this.FirstName = _FirstName;
        this.LastName = _LastName;
        this.Phone = _Phone;
        this.CellPhone = _CellPhone;
        this.Email = _Email;
        this.JoinOutcomeID = _JoinOutcomeID;
        this.CreateDate = _CreateDate;
        this.GuestPassID = _GuestPassID;
        this.GuestPassTypeID = _GuestPassTypeID;
        this.IssueDate = _IssueDate;
        this.ExpireDate = _ExpireDate;
    }


}
