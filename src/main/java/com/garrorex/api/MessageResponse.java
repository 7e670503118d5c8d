/*
 * One message's state by id: read, shared, removed and guest block flags, set by the constructor
 * in that order.
 */
package com.garrorex.api;

public class MessageResponse {
    public int MessageId;
    public boolean Read;
    public boolean Shared;
    public boolean Removed;
    public boolean GuestBlock;

    public MessageResponse(int messageId, boolean read, boolean shared, boolean removed, boolean guestBlock) {
        MessageId = messageId;
        Read = read;
        Shared = shared;
        Removed = removed;
        GuestBlock = guestBlock;
    }
}
