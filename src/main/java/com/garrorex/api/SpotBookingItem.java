/*
 * One spot in a room, with an image, a position (X, Y), a size, availability and selection flags,
 * and label text.
 */
package com.garrorex.api;

public class SpotBookingItem {
    public int Id;
    public String ImageName;
    public int ImageId;
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public boolean Available;
    public boolean Selectable;
    public boolean Selected;
    public String Text;
}
