/*
 * Holder for a flag with display text and a URL.
 */
package com.garrorex.app;

public class PauseCallDynamicText {
    public boolean Flag;
    public String DisplayText = "";
    public String Url = "";
}
