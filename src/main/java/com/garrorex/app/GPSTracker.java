/*
 * Reads the device position through LocationManager by registering this object for updates from
 * each enabled provider and seeding the position from the newest last-known fix. The constructor
 * runs getLocation once. Later updates arrive through onLocationChanged on the main looper and
 * overwrite location, latitude and longitude, which the getters return. Callers end the
 * registrations with stopUsingGPS.
 */
package com.garrorex.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * One-shot position reader over LocationManager. The constructor takes a reading; getLocation
 * takes another; stopUsingGPS ends the updates it asked for. Without permission, providers or a
 * fix, the location is null and the coordinates 0.
 */
public class GPSTracker implements LocationListener {

    // updates are asked for at most this often and this far apart
    private static final long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Minimum distance in meters between updates, used together with the 60-second interval above.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context context;
    private LocationManager locationManager;
    private Location location;
    private double latitude;
    private double longitude;
    /**
     * Set to true only after a check finds an enabled provider; a missing permission or a
     * SecurityException sets it back to false.
     */
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * The newest fix of the enabled providers (network first, then GPS), or null.
     */
    public Location getLocation() {
        try {
            // Either fine or coarse permission is enough to go on; only when both are missing does
            // it return early, keeping any location from earlier calls.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                canGetLocation = false;
                return location;
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null)
                return location;

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            canGetLocation = isNetworkEnabled || isGPSEnabled;

            // Network is read first and GPS second, and takeFix keeps whichever cached fix is
            // newer: with a network fix at time 1000 and a GPS fix at 900, the network fix stays.
            if (isNetworkEnabled)
                takeFix(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled)
                takeFix(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // A permission revoked between the check and the request lands here, and location
            // keeps its previous value.
            canGetLocation = false;
        } catch (Exception e) {
        }
        return location;
    }

    private void takeFix(String provider) throws SecurityException {
        // The main looper delivers onLocationChanged, so the calling thread needs no looper of its
        // own.
        locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
        Location last = locationManager.getLastKnownLocation(provider);
        // A provider with no cached fix is skipped, and an older fix never replaces a newer one
        // already held.
        if (last != null && (location == null || last.getTime() > location.getTime()))
            setLocation(last);
    }

    /**
     * Keeps latitude and longitude in step with location; both stay 0 until the first fix arrives.
     */
    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    public void stopUsingGPS() {
        // Does nothing if getLocation never obtained a LocationManager, and any exception from
        // removeUpdates is ignored.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * True when location permission is granted and a provider is enabled.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Every update replaces the held fix whatever its time, unlike takeFix, which compares
        // times.
        setLocation(newLocation);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
