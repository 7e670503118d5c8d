/*
 * Serializable pin string, empty by default, with its customer id.
 */
package com.garrorex.app;

import java.io.Serializable;

public class DigitPin implements Serializable {

    private static final long serialVersionUID = 1L;

    public String DigitPin = "";
    public int CustomerID;
}
