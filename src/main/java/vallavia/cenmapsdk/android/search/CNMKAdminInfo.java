/*
 * Mutable bean for one administrative area, filled by setters and read by getters, with no checks
 * or other logic.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * One administrative area: its code, names, centre and outline (GeoPoints).
 */
public class CNMKAdminInfo {
	/**
	 * Kept as a String, so its text is returned exactly as it was set.
	 */
	private String adcode;
	private String areaname;
	private String province;
	private String city;
	private String phoneprefix;
	private GeoPoint geoPoint;
	/**
	 * Raw list: callers must cast each element themselves, and the list object set is the one
	 * returned.
	 */
	private ArrayList geometry;

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhoneprefix() {
		return phoneprefix;
	}

	public void setPhoneprefix(String phoneprefix) {
		this.phoneprefix = phoneprefix;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public ArrayList getGeometry() {
		return geometry;
	}

	public void setGeometry(ArrayList geometry) {
		this.geometry = geometry;
	}
}
