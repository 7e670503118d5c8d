/*
 * Holds one image as an integer id plus its raw bytes.
 */
package com.garrorex.app;

public class BannerImage {
    public int ImageID;
    public byte[] ImageByteArray;
}
