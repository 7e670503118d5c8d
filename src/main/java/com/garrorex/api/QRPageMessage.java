/*
 * Serializable content for a QR page: a message, three text/link action pairs, a background
 * colour, and two int switches.
 */
package com.garrorex.api;

import java.io.Serializable;

public class QRPageMessage implements Serializable {

    public String MessageText;
    public String Action1Text;
    public String Action1Link;
    public String Action2Text;
    public String Action2Link;
    public String Action3Text;
    public String Action3Link;
    public String BackgroundColor;
    public int HideQR;
    public int ShowLink;
}
