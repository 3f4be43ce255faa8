/*
 * Plain holder filled through setters. The five strings start null and distance starts at 0.0, so
 * a reader must allow for a missing name, and a distance of zero cannot be told apart from one
 * never set.
 */
package vallavia.cenmapsdk.android.search;

/**
 * The road and place nearest a point, with the distance to them.
 */
public class CNMKReverseGeocodingInfo {
	private String id;
	private String adcode;
	private String roadname;
	private String restname;
	private String type;
	/**
	 * The unit of this value is not fixed in this class.
	 */
	private double distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getRoadname() {
		return roadname;
	}

	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}

	public String getRestname() {
		return restname;
	}

	public void setRestname(String restname) {
		this.restname = restname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
