/*
 * Mutable bean for one geocoding match; all five fields are set and read directly, with no checks.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One place found for an address, with its point.
 */
public class CNMKGeocodingInfo {
	private String name;
	private String addr;
	private String adcode;
	/**
	 * geoType is a free String, not an enum, so any value set is kept as it is.
	 */
	private String geoType;
	private GeoPoint geoPoint;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getGeoType() {
		return geoType;
	}

	public void setGeoType(String geoType) {
		this.geoType = geoType;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
