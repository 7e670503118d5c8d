/*
 * Serializable holder for the button and message texts, color, indicator and interaction flag of a
 * schedule status.
 */
package com.garrorex.app;

public class ClassScheduleStatus implements java.io.Serializable {
    public String ButtonText;
    public String MessageText;
    public String TextColor;
    public String TextIndicator;
    public int UserInteractionEnable;


    public ClassScheduleStatus()
    {

    }
}
