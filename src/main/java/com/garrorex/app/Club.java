/*
 * Serializable record of one club's location, contact, type and manager details, plus a distance
 * shown as text with a "mi" suffix. The four constructors differ in how distance is set. One takes
 * it directly and one computes it from a current position through DistanceCalc. The other two
 * leave it at 0, which getDistanceText renders as empty. Fields are package-private and read
 * through getters; distance and nextClass can also be changed after construction.
 */
package com.garrorex.app;

import com.garrorex.lib.DistanceCalc;

import java.io.Serializable;
import java.text.NumberFormat;

public class Club implements Serializable {

    /**
     * Set only through setNextClass; null until then.
     */
    String nextClass;
    String club_id;
    String description;
    String city;
    String address;
    String state;
    String countryCode;
    String zip;
    String phone;
    double latitude;
    double longitude;
    String OperationsManager;
    String SalesManager;
    String TrainingManager;
    /**
     * Set by the constructor that takes brandId or by direct assignment; 0 otherwise.
     */
    public int BrandID;

    /**
     * 0 means no distance is known, and getDistanceText returns an empty string for it.
     */
    double distance;
    int clubTypeId;
    String clubType;

    public Club() {}

    /**
     * Leaves distance at 0 and the three manager names null.
     */
    public Club(String club_id, String description, String city, String address, String state, String countryCode, String zip,
            double latitude, double longitude, String phone, int clubTypeId, String clubType) {
        this.club_id = club_id;
        this.description = description;
        this.city = city;
        this.address = address;
        this.state = state;
        this.countryCode = countryCode;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.clubTypeId = clubTypeId;
        this.clubType = clubType;
    }

    public Club(String club_id, String description, String city, String address, String state, String countryCode, String zip,
            double latitude, double longitude, String phone, int clubTypeId, String clubType, String OperationsManager, String SalesManager, String TrainingManager) {
        this.club_id = club_id;
        this.description = description;
        this.city = city;
        this.address = address;
        this.state = state;
        this.countryCode = countryCode;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.clubTypeId = clubTypeId;
        this.clubType = clubType;
        this.OperationsManager = OperationsManager;
        this.SalesManager = SalesManager;
        this.TrainingManager = TrainingManager;
    }

    /**
     * The distance is stored as given, without conversion.
     */
    public Club(String club_id, String description, String city, String address, String state, String countryCode, String zip,
            double latitude, double longitude, String phone, double distance, int clubTypeId, String clubType, int brandId) {
        this.club_id = club_id;
        this.description = description;
        this.city = city;
        this.address = address;
        this.state = state;
        this.countryCode = countryCode;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.distance = distance;
        this.clubTypeId = clubTypeId;
        this.clubType = clubType;
        this.BrandID = brandId;
    }

    /**
     * The club's coordinates come first and the current position second. The computed value is
     * what getDistanceText later formats.
     */
    public Club(String club_id, String description, String city, String address, String state, String countryCode, String zip, double latitude, double longitude, String phone, double currentLatitude, double currentLongitude, int clubTypeId, String clubType) {
        this.club_id = club_id;
        this.description = description;
        this.city = city;
        this.address = address;
        this.state = state;
        this.countryCode = countryCode;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.distance = DistanceCalc.calculateDistance2(latitude, longitude, currentLatitude, currentLongitude);
        this.clubTypeId = clubTypeId;
        this.clubType = clubType;
    }

    public String getClubId() {
        return club_id;
    }

    public int getClubTypeId() {
        return clubTypeId;
    }

    public String getClubType() {
        return clubType;
    }

    /**
     * Returns empty when distance is 0 or above 50000. From 1000 up it is rounded with locale
     * grouping, so 12345.6 becomes "12,346 mi" in a US locale. From 9.95 up it is a whole number,
     * so 9.96 becomes "10 mi". Below that it keeps one decimal, so 9.94 becomes "9.9 mi". The 9.95
     * cut stops "%.1f" from printing "10.0".
     */
    public String getDistanceText() {
        String result = "";
        if (distance !=  0 && !(distance > 50000)) {
            if (distance >= 1000){
                NumberFormat nf =  NumberFormat.getIntegerInstance();
                result = nf.format(Math.round(distance)) + " mi";
            }
            else if (distance >= 9.95){
                result = String.format("%d", Math.round(distance))  + " mi";
            }
            else{
                // String.format uses the default locale, so the decimal separator may be a comma.
                result = String.format("%.1f", distance)  + " mi";
            }
        }
        return result;
    }

    public double getDistance(){
        return this.distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }
    public String getAddress() { return this.address; }

    public String getDescription() {
        return this.description;
    }

    /**
     * Builds "city, state zip"; any null part prints as "null".
     */
    public String getCityState() {
        return this.city + ", " + this.state + " " + this.zip;
    }

    public String getCity() {
        return this.city;
    }
    public String getState() {
        return this.state;
    }
    public String getPhone() {
        return this.phone;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getZipCode() {
        return this.zip;
    }

    public void setNextClass(String nextClass) {
        this.nextClass = nextClass;
    }

    public String getNextClass() {
        return this.nextClass;
    }

    public String getOperationsManager() {
        return OperationsManager;
    }

    public String getSalesManager() {
        // Returns an empty string in place of null, unlike the other two manager getters.
        return SalesManager == null ? "" : SalesManager;
    }

    public String getTrainingManager() {
        return TrainingManager;
    }
}
