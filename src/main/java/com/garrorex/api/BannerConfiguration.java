/*
 * Holds two integer banner timings, RefreshInterval and RotateInterval, as public fields.
 */
package com.garrorex.api;

public class BannerConfiguration {
    public int RefreshInterval;
    public int RotateInterval;
}
