/*
 * Holds one circular geofence, with its position, radius and trigger options, and turns it into a
 * Play services Geofence or an Android Location. The name is used as the geofence request id, and
 * GeofenceSettings replaces targets by name, so each name maps to one geofence.
 */
package com.garrorex.lib;

import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

public class GeofenceTarget implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public double latitude;
	public double longitude;
	public int id=0;
	public float radius=75f;
	/**
	 * -1 equals Geofence.NEVER_EXPIRE, so by default the built geofence does not expire.
	 */
	public long duration=-1;
    /**
     * Transition bit mask for setTransitionTypes: 7 combines enter (1), exit (2) and dwell (4).
     */
    public int notify=7;
    /**
     * Loitering delay in milliseconds that must pass inside the region before a dwell transition
     * fires.
     */
    public int dwell=15000;
    public int respTime=0;
    
    public double currentDistance=0;

    public GeofenceTarget(String name, double latitude, double longitude){
    	this.name=name;this.latitude=latitude;this.longitude=longitude;
    }
    
    public GeofenceTarget(String name, double latitude, double longitude,  float radius, int notify){
    	this.name=name;this.latitude=latitude;this.longitude=longitude;
    	this.radius=radius;this.notify=notify;
    }  
    
    public GeofenceTarget(int id, String name, double latitude, double longitude,  float radius, int notify){
    	this.id=id;this.name=name;this.latitude=latitude;this.longitude=longitude;
    	this.radius=radius;this.notify=notify;
    }
    
    /**
     * Takes an int and widens it into the float radius in metres.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
    
    /**
     * Converts to a Geofence
     */
    public Geofence toGeofence() {
    	Geofence gf;
    	// A respTime of 0 means unset, so the builder's default notification responsiveness is
    	// left in place. Any other value is passed on in milliseconds.
    	if(respTime!=0){
	        gf = new Geofence.Builder()
	            .setRequestId(name)
	            .setTransitionTypes( notify ) 
	            .setCircularRegion(
	            		latitude,
	            		longitude,
	            		radius
	            )
	            .setExpirationDuration(duration)
	            .setLoiteringDelay(dwell)
	            .setNotificationResponsiveness(respTime)
	            .build();
    	}else{
	        gf = new Geofence.Builder()
	        .setRequestId(name)
	        .setTransitionTypes( notify ) 
	        .setCircularRegion(
	        		latitude,
	        		longitude,
	        		radius
	        )
	        .setExpirationDuration(duration)
	        .setLoiteringDelay(dwell)
	        .build();    		
    	}
        return gf;
    }
    
	/**
	 * Carries only latitude and longitude, which is enough for distance calculations such as
	 * Location.distanceTo.
	 */
	public Location toLocation(){
		Location temp=new Location("");
		temp.setLatitude(latitude);
		temp.setLongitude(longitude);
		return temp;
	}
    
}
