/*
 * Serializable text opt-in update that carries a customer record and two flags.
 */
package com.garrorex.api;

import java.io.Serializable;

public class SMSOptInOptOutRequest implements Serializable {
    public CustomerBasic customerBasic;
    public boolean IsTextOptIn;
    public boolean UpdateTextOptinOnly;
}
