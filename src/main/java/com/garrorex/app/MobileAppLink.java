/*
 * Plain data holder for a named, ordered link with display text and a URL.
 */
package com.garrorex.app;

public class MobileAppLink {
    public String Name;
    public int Sequence;
    public String Text;
    public String URL;
}
