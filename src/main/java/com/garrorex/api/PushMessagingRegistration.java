/*
 * Pairs an app, customer and device with a push token and an opt-in flag.
 */
package com.garrorex.api;

public class PushMessagingRegistration {
    public int AppID;
    public int CustomerID;
    public String DeviceID;
    public String DeviceToken;
    public boolean PushOptInFlag;
}
