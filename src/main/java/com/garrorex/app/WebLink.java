/*
 * A link given by an id, its text and a URL, all held as strings.
 */
package com.garrorex.app;

public class WebLink {
    public String webLinkId;
    public String text;
    public String url;
}
