/*
 * Base holder for a training video's id and its SD and HD links.
 */
package com.garrorex.app;

public class PTVideo {
    public int ID;
    public String VideoID;
    public String SDVideoLink;
    public String HDVideoLink;
}
