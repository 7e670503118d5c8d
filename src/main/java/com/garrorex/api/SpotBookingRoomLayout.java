/*
 * Room dimensions and drawing settings for spot booking. Margins default to 50 and the border
 * width to 5.
 */
package com.garrorex.api;

public class SpotBookingRoomLayout {
    public int RoomId;
    public String RoomName;

    public int RoomWidth;
    public int RoomHeight;

    public int TopMargin = 50;
    public int LeftMargin = 50;
    public int BottomMargin = 50;
    public int RightMargin = 50;

    public int BorderWidth = 5;
    public String BorderColor = "000000";

    /**
     * These colours have no default, unlike BorderColor, so they stay null unless set.
     */
    public String AvailableColor;
    public String UnavailableColor;
    public String SelectedColor;

    public String NonselectableColor;
}
