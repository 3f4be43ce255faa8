package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: a position that LocationClient takes from Android's
 * LocationManager.
 */
public class BDLocation {

	/** The fix came from GPS. */
	public static final int TypeGpsLocation = 61;
	/** The fix came from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private double altitude;
	private float radius;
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

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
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
}
