/*
 * Plain holder for one service point, with a getter and setter per field and no checks; each field
 * starts null.
 */
package com.belrero.cscxy.model;

/**
 * One service point (quick-pay point, car park, hospital, test centre or vehicle office).
 * Latitude and longitude are decimal degrees as text.
 */
public class QuickPayPoint {
	/**
	 * id is text as received; nothing here parses or compares it.
	 */
	private String id;
	private String name;
	private String address;
	/**
	 * phone is kept as text, the form CommonMethod.CallPhone takes to build its tel: address.
	 */
	private String phone;
	private String latitude;
	private String longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
