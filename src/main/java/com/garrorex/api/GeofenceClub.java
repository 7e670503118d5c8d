package com.garrorex.api;

public class GeofenceClub {
}
