/*
 * Serializable result of a waitlist add: a waitlist ID plus an error ID and message.
 */
package com.garrorex.api;

import java.io.Serializable;

public class PickleballWaitlistAddResponse implements Serializable {
    public int WaitlistID;
    public int ErrorID;
    public String ErrorMessage;
}
