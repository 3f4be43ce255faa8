/*
 * Mutable value object for one position fix: latitude, longitude, altitude, accuracy, a time
 * string and a type code, all set through setters. Its only logic is distanceTo, which hands the
 * work to Android's Location.distanceBetween.
 */
package vallavia.cenmapsdk.android.location;

import android.location.Location;

/**
 * One location fix, in degrees, from the Baidu client or from Android's location.
 */
public class CNMKLocation {
    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    /**
     * LocationListenerAdapter sets this as a "yyyy-MM-dd HH:mm:ss" string, not as a numeric
     * timestamp.
     */
    private String time;
    private int locType;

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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** The distance to another fix, in metres. */
    public float distanceTo(CNMKLocation other) {
        // distanceBetween writes the distance into results[0], so a one-element array is enough; a
        // null other throws NullPointerException when its fields are read.
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }
}
