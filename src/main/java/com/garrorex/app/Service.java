/*
 * Holds one service's numeric id and its name as public fields, with no behaviour.
 */
package com.garrorex.app;

public class Service {
    public int ServiceID;
    public String ServiceName;
}
