/*
 * Serializable result of a cancel check: one int flag plus two action/message pairs.
 */
package com.garrorex.api;

import java.io.Serializable;

public class CancelPickleballValidationResponse implements Serializable {
    public int CanCancel;
    public String Action1;
    public String Message1;
    public String Action2;
    public String Message2;
}
