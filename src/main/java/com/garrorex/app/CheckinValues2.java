/*
 * Serializable check-in values: a key, customer and member ids, a show flag, a time difference and
 * a username, with both strings starting empty rather than null.
 */
package com.garrorex.app;

import java.io.Serializable;

public class CheckinValues2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String SecretKey = "";
    public int CustomerId;
    public int MemberId;
    public boolean ShowCheckin;
    public int TimeDiff;
    public String Username = "";
}
