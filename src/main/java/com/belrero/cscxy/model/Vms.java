/*
 * Plain holder with a getter and setter per field. RoadMapDialog reads these fields to fill its
 * view and writes islike back after a like or unlike succeeds.
 */
package com.belrero.cscxy.model;

/**
 * A camera or a guidance board as the backend sends it. islike is "0" when this device has not
 * marked it; longitude and latitude are Strings, so parse them before numeric use.
 */
public class Vms {
	private String poiid;
	private String poiname;
	private String roadname;
	private String modified;
	/**
	 * imagepathfull is handed straight to the image view as its address.
	 */
	private String imagepathfull;
	/**
	 * RoadMapDialog treats any non-null value other than "0" as marked, and writes back only "1"
	 * or "0".
	 */
	private String islike;
	private String longitude;
	private String latitude;

	public String getPoiid() {
		return poiid;
	}

	public void setPoiid(String poiid) {
		this.poiid = poiid;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	public String getRoadname() {
		return roadname;
	}

	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getImagepathfull() {
		return imagepathfull;
	}

	public void setImagepathfull(String imagepathfull) {
		this.imagepathfull = imagepathfull;
	}

	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
