package com.g2.lib;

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
 * Keeps the device's last known position for the whole app. Every instance shares it; update()
 * asks the enabled providers for a fresh fix, which arrives later on the main thread.
 * getLocation() is {latitude, longitude}, {0, 0} while no fix is known.
 */
public class GPSLocationLib implements LocationListener {

    private static GPSLocationLib instance;

    private static double latitude = 0;
    private static double longitude = 0;
    private static long fixTime = 0;

    private final Context context;

    public GPSLocationLib(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The shared instance; made and updated on first use.
     */
    public static synchronized GPSLocationLib getInstance(Context context) {
        if (instance == null) {
            instance = new GPSLocationLib(context);
            instance.update();
        }
        return instance;
    }

    public Double[] getLocation() {
        return new Double[]{latitude, longitude};
    }

    /**
     * Takes the last known fix at once and asks each enabled provider for one new fix.
     */
    public void update() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null)
                return;
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && last.getTime() > fixTime)
                    store(last);
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates only when the known fix is older than maxAgeMinutes.
     */
    public void update(int maxAgeMinutes) {
        if (System.currentTimeMillis() - fixTime > maxAgeMinutes * 60000L)
            update();
    }

    private static synchronized void store(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        fixTime = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
    }

    @Override
    public void onLocationChanged(Location location) {
        store(location);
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
