/*
 * Plain holder with a getter and setter per field, all text and null until set.
 */
package com.belrero.cscxy.model;

/**
 * One simplified road-condition image.
 */
public class SimpleMap {
	private String imageid;
	private String imagename;
	/**
	 * modified is kept as the text received; nothing here parses it as a time.
	 */
	private String modified;
	private String imagepath;

	public String getImageid() {
		return imageid;
	}

	public void setImageid(String imageid) {
		this.imageid = imageid;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
}
