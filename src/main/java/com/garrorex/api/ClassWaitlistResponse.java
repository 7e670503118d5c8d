/*
 * Serializable response that carries only a waitlist ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class ClassWaitlistResponse implements Serializable {
    public int WaitlistID;
}
