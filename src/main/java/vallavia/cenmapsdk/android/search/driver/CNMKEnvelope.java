/*
 * Stores the two corners as four separate ints with no order enforced, so lon1 need not be below
 * lon2, nor lat1 below lat2. To get an edge, a reader must take the smaller or larger of each
 * pair.
 */
package vallavia.cenmapsdk.android.search.driver;

/**
 * The box around a drive route: two corners, as GeoPoint ints.
 */
public class CNMKEnvelope {
	private int lon1;
	private int lat1;
	private int lon2;
	private int lat2;

	public int getLon1() {
		return lon1;
	}

	public void setLon1(int lon1) {
		this.lon1 = lon1;
	}

	public int getLat1() {
		return lat1;
	}

	public void setLat1(int lat1) {
		this.lat1 = lat1;
	}

	public int getLon2() {
		return lon2;
	}

	public void setLon2(int lon2) {
		this.lon2 = lon2;
	}

	public int getLat2() {
		return lat2;
	}

	public void setLat2(int lat2) {
		this.lat2 = lat2;
	}
}
