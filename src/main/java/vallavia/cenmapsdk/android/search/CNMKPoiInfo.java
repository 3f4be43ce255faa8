/*
 * Mutable bean for one search hit, with ten fields set and read directly; it does no checks, so
 * any field may be null or 0 until set.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One point of interest found by a search.
 */
public class CNMKPoiInfo {
	private String id;
	/**
	 * Stored apart from id, and no link between the two is checked here.
	 */
	private String pid;
	private String name;
	private String adcode;
	private String resultType;
	private String category;
	private String address;
	private String tel;
	/**
	 * The only numeric field; it is 0 if never set.
	 */
	private int apttype;
	/**
	 * May be null; the GeoPoint is stored by reference.
	 */
	private GeoPoint geoPoint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getApttype() {
		return apttype;
	}

	public void setApttype(int apttype) {
		this.apttype = apttype;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
}
