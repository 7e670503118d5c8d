/*
 * Holds a class's capacity and its count of spots still available.
 */
package com.garrorex.api;

public class ClassAvailableToReserve {
    public int Capacity;
    public int AvailSpots;
}
