/*
 * Serializable request that holds only an event ID.
 */
package com.garrorex.api;

import java.io.Serializable;

public class PickleballWaitlistAddRequest  implements Serializable {
    public int EventID;
}
