/*
 * Mutable bean for one nearby result. It can hold both a single point and a point list, and
 * nothing ties either one to the type field or keeps them exclusive.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * One place around a point: a point, or for a road ("link") a list of points.
 */
public class CNMKPOIAroundInfo {
	private String id;
	private String name;
	private String type;
	private String addr;
	private String tel;
	/**
	 * distance and direction are plain ints with no unit conversion here.
	 */
	private int distance;
	private int direction;
	private GeoPoint geoPoint;
	/**
	 * A raw list returned as the same object that was set, so changes made through it show in this
	 * bean.
	 */
	private ArrayList geoPointList;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public ArrayList getGeoPointList() {
		return geoPointList;
	}

	public void setGeoPointList(ArrayList geoPointList) {
		this.geoPointList = geoPointList;
	}
}
