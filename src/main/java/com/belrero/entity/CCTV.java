/*
 * Plain data holder with one getter and setter per field and no checks or defaults, so every text
 * field is null and isfav is false until a setter sets them.
 */
package com.belrero.entity;

/**
 * One picture of the camera grid: a camera, a guidance board or a simplified road image.
 */
public class CCTV {
	private String poiId;
	private String poiName;
	private String roadName;
	private String modified;
	private String imageurl;
	/**
	 * Starts false; nothing in this class ties it to any stored list of favourites.
	 */
	private boolean isfav;

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * The getter repeats "is" because the field itself is named isfav.
	 */
	public boolean isIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}
}
