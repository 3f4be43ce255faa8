/*
 * Wraps one raw list of CNMKReverseGeocodingInfo entries; the list starts null, so
 * getReverseGeoCodeinfos returns null until the setter has run.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The road and place found at a point (CNMKReverseGeocodingInfo).
 */
public class CNMKReverseGeocodingResult {
	private ArrayList reverseGeoCodeinfos;

	public ArrayList getReverseGeoCodeinfos() {
		return reverseGeoCodeinfos;
	}

	public void setReverseGeoCodeinfos(ArrayList reverseGeoCodeinfos) {
		this.reverseGeoCodeinfos = reverseGeoCodeinfos;
	}
}
