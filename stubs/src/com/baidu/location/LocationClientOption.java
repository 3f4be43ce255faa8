package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. LocationClient reads the scan span (the
 * shortest time between fixes) and whether GPS is to be used; the others are kept only.
 */
public class LocationClientOption {

	int scanSpan = 0;
	boolean openGps = true;
	String coorType;
	String serviceName;
	String addrType;
	int priority;
	int poiNumber;
	boolean poiExtraInfo;
	boolean disableCache;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
