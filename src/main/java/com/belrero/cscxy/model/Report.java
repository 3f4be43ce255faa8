/*
 * Holds one report's id, subtype, place, image path and coordinates as plain strings, with a
 * getter and setter for each. No value is checked or converted, so latitude and longitude stay
 * text and callers must parse them.
 */
package com.belrero.cscxy.model;

public class Report {
	private String eventsubtype;
	private String imagepath;
	private String occplace;
	private String reportid;
    /**
     * Kept as a string like every field here, and null until set.
     */
    private String latitude;
    private String longitude;

    public String getEventsubtype() {
        return eventsubtype;
    }

    public void setEventsubtype(String eventsubtype) {
        this.eventsubtype = eventsubtype;
    }

    public String getImagepath() {
		return imagepath;
	}
	public String getOccplace() {
		return occplace;
	}
	public String getReportid() {
		return reportid;
	}
	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
	public void setOccplace(String occplace) {
		this.occplace = occplace;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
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
