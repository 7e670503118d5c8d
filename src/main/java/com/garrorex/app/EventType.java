/*
 * Serializable pairing of an event type id and its description.
 */
package com.garrorex.app;

import java.io.Serializable;

public class EventType implements Serializable {

    private static final long serialVersionUID = 1L;

    public int EventTypeId;
    public String EventDescription;
}
