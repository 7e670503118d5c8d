/*
 * Serializable record of a club closure: club, reason, start and end date strings, and a TBD flag.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClubClosure implements Serializable {
	/**
	 * A fixed version ID keeps earlier serialized closures readable as long as the field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	
	public int ClubID;
	public String Reason;
	public String StartDate;	
	public String EndDate;
	public boolean TBDFlag;

    /**
     * Fills every string with "" so that no field starts out null.
     */
    public ClubClosure() {
        ClubID = 0;
        Reason = "";
        StartDate = "";
        EndDate = "";
        TBDFlag = false;
    }

    public ClubClosure(int _ClubID, String _Reason, String _StartDate,  String _EndDate, boolean _TBDFlag) {
        ClubID = _ClubID;
        Reason = _Reason;
        StartDate = _StartDate;
        EndDate = _EndDate;
        TBDFlag = _TBDFlag;
    }
	
	
}
