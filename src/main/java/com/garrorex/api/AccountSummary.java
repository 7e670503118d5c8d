/*
 * Serializable account summary: barcode id, zip code and the IsPIF and HasEmail flags.
 */
package com.garrorex.api;

import java.io.Serializable;

public class AccountSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    public String BarcodeID;
    public String Zipcode;
    public boolean IsPIF;
    public boolean HasEmail;
}
