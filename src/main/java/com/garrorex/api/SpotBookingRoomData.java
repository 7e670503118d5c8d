/*
 * Pairs a room layout with its array of spot items. Both are null until set.
 */
package com.garrorex.api;

public class SpotBookingRoomData {
    public SpotBookingRoomLayout RoomLayout;
    public SpotBookingItem[] Items;
}
