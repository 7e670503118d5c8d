/*
 * Groups upcoming amenity and training appointments in two lists, both null by default.
 */
package com.garrorex.api;

import java.util.List;

public class UpcomingAppointments {
    public List<UpcomingAmenityAppointment> AmenityAppointments;
    public List<TrainingAppointment> TrainingAppointments;
}
