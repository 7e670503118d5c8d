/*
 * Serializable member status: status text and background colour, expiry and server time strings,
 * and an Expired flag computed by setExpired.
 */
package com.garrorex.api;

import com.garrorex.lib.Lib;

import java.io.Serializable;
import java.util.Date;

public class MemberStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Status;
    public String StatusBgColor;
    public String ExpDate;
    public String ServerTime;
    private boolean Expired;

    public boolean getExpired() {
        return Expired;
    }

    /**
     * Reads only its arguments, not the fields; Expired is reset first, so a null string or null
     * parse stays false, and true needs expiration strictly before server time.
     */
    public void setExpired(String serverTime, String expDate) {
        Expired = false;
        if (serverTime == null || expDate == null)
            return;
        Date server = Lib.ConvertStringToUTCDate(serverTime);
        Date expiration = Lib.ConvertStringToUTCDate(expDate);
        if (server != null && expiration != null)
            Expired = expiration.before(server);
    }
}
