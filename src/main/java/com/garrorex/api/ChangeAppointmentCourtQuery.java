/*
 * Names an amenity appointment by id and the new amenity id for it.
 */
package com.garrorex.api;

public class ChangeAppointmentCourtQuery {
    public int AmenititesAppointmentID;
    public int NewAmenityID;
}
