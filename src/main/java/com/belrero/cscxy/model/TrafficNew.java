/*
 * Holds one news item's id, title, summary, feature image, publish time and URL as plain strings,
 * with a getter and setter for each. Nothing is checked when a value is set.
 */
package com.belrero.cscxy.model;

public class TrafficNew {
	private String featureimage;
	private String newsid;
	private String newssimple;
	private String newstitle;
	/**
	 * Stored as text; any date parsing is left to the reader.
	 */
	private String publishtime;
	private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFeatureimage() {
		return featureimage;
	}
	public String getNewsid() {
		return newsid;
	}
	public String getNewssimple() {
		return newssimple;
	}
	public String getNewstitle() {
		return newstitle;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setFeatureimage(String featureimage) {
		this.featureimage = featureimage;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	public void setNewssimple(String newssimple) {
		this.newssimple = newssimple;
	}
	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
}
