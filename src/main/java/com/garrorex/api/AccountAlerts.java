/*
 * Two serializable account flags, NeedEFT and NeedPIFRenewal, kept as public fields.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AccountAlerts implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean NeedEFT;
    public boolean NeedPIFRenewal;
}
