package com.lordatra.smi.util;

/**
 * The device's last known position, as the locator found it.
 */
public final class SmiLocation {

    private static SmiLocation instance;

    private double latitude;
    private double longitude;

    private SmiLocation() {
    }

    public static synchronized SmiLocation getInstance() {
        if (instance == null) {
            instance = new SmiLocation();
        }
        return instance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
