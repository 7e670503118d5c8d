/*
 * Computes great-circle distances in miles between two points given in degrees, and formats them
 * for display. Both calculators use an earth radius of 3958.75 miles and return 99999.0 when the
 * start latitude or longitude is exactly zero; getDistanceText renders that value as empty text.
 */
package com.garrorex.lib;

import java.text.NumberFormat;

public class DistanceCalc {

    /**
     * Haversine form: dist is the squared half-chord, atan2 turns it into the central angle in
     * radians, and R scales the angle to miles.
     */
    public static double calculateDistance(double Lat1, double Long1, double Lat2, double Long2) {
        double startLat = Lat1;
        double startLong = Long1;
        double endLat = Lat2;
        double endLong = Long2;
        double R = 3958.75; // Radius of the earth

        if (startLat == 0 || startLong == 0) {
            return 99999.0;
        } else {
            double deltaLat = Math.toRadians(endLat - startLat);
            double deltaLong = Math.toRadians(endLong - startLong);
            double dist = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) + Math.pow(Math.sin(deltaLong / 2), 2) * Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat));
            dist = 2 * Math.atan2(Math.sqrt(dist), Math.sqrt(1-dist));
            dist = dist * R;
            return dist;
        }
    }

    /**
     * Spherical law of cosines form of the same distance.
     */
    public static double calculateDistance2(double Lat1, double Long1, double Lat2, double Long2) {
        double startLat = Lat1;
        double startLong = Long1;
        double endLat = Lat2;
        double endLong = Long2;
        double R = 3958.75; // Radius of the earth
        if (startLat == 0 || startLong == 0) {
            return 99999.0;
        } else {
            double deltaLong = Math.toRadians(endLong - startLong);
            endLat = Math.toRadians(endLat);
            startLat = Math.toRadians(startLat);
            double dist = Math.acos(Math.sin(startLat) * Math.sin(endLat) + Math.cos(startLat) * Math.cos(endLat) * Math.cos(deltaLong)) * R;
            return dist;
        }
    }

    public static String getDistanceText(double Distance) {
        String distance = "";
        NumberFormat nf = NumberFormat.getIntegerInstance();

        // Returns empty text for zero or for anything above 50000. Values of 1000 or more are
        // grouped by locale, so 1234.6 gives "1,235 mi". Values from 9.95 up are whole numbers, so
        // 12.4 gives "12 mi", and smaller values keep one decimal, so 9.94 gives "9.9 mi". The
        // 9.95 cut keeps 9.97 from showing as "10.0".
        if (Distance != 0 && !(Distance > 50000)) {
            if (Distance >= 1000) {
                distance = nf.format(Math.round(Distance)) + " mi";
            } else if (Distance >= 9.95) {
                distance = String.format("%d", Math.round(Distance)) + " mi";
            } else
                distance = String.format("%.1f", Distance) + " mi";
        }
        return distance;
    }
}
