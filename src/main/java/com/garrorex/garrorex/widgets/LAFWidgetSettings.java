package com.garrorex.garrorex.widgets;

import java.io.Serializable;

/**
 * Which sections the home-screen widget shows; chosen in ConfigureWidgetActivity.
 */
public class LAFWidgetSettings implements Serializable {
    public boolean showAppointments = true;
    public boolean showContactlessCheckin = true;
    public boolean showMessages = true;
}
