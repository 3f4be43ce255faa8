/*
 * Wraps a single raw list of points; callers cast each element to GeoPoint.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The offset points (GeoPoints), in the order they were sent.
 */
public class CNMKEncryptionResult {
	private ArrayList pt;

	public ArrayList getPt() {
		return pt;
	}

	public void setPt(ArrayList pt) {
		this.pt = pt;
	}
}
