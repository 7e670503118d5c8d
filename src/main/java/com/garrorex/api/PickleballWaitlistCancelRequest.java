/*
 * Serializable request naming the waitlist ID to cancel.
 */
package com.garrorex.api;

import java.io.Serializable;

public class PickleballWaitlistCancelRequest implements Serializable {
    public int WaitlistID;
}
