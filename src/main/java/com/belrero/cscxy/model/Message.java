/*
 * Plain holder for one traffic message, with a getter and setter per field and no validation;
 * every field starts null.
 */
package com.belrero.cscxy.model;

/**
 * Plain model for one traffic message: an accident, a notice or a road-condition broadcast. remark
 * is the title of an event and the road state of a broadcast. All fields are Strings.
 */
public class Message {
	private String messagepid;
	private String messagebody;
	private String remark;
	/**
	 * occtime is kept as the text received; nothing here parses it or checks its format.
	 */
	private String occtime;
	/**
	 * imagepath is stored exactly as given; nothing here joins it to a server address.
	 */
	private String imagepath;
	/**
	 * The coordinates need a null check and parsing before any numeric use.
	 */
	private String latitude;
	private String longitude;

	public String getMessagepid() {
		return messagepid;
	}
	public void setMessagepid(String messagepid) {
		this.messagepid = messagepid;
	}
	public String getMessagebody() {
		return messagebody;
	}
	public void setMessagebody(String messagebody) {
		this.messagebody = messagebody;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getOcctime() {
		return occtime;
	}
	public void setOcctime(String occtime) {
		this.occtime = occtime;
	}
	public String getImagepath() {
		return imagepath;
	}
	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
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
