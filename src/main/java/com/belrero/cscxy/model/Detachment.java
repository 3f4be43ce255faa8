/*
 * Plain data holder for one brigade or squad, with a getter and setter per field and no checks.
 * Every field, phone and postcode included, is text and stays null until set.
 */
package com.belrero.cscxy.model;

/**
 * One traffic-police brigade or squad. Latitude and longitude are decimal degrees as text.
 */
public class Detachment {
	private String name;
	private String region;
	private String address;
	private String phone;
	private String postcode;
	/**
	 * Parse latitude and longitude before any numeric use; either may be null if it was never set.
	 */
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
