/*
 * get and set hand the list over as it is, so the caller's list object is shared, not copied.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The places found for an address (CNMKGeocodingInfo).
 */
public class CNMKGeocodingResult {
	private ArrayList mGeoCodeinfos;

	public ArrayList getmGeoCodeinfos() {
		return mGeoCodeinfos;
	}

	public void setmGeoCodeinfos(ArrayList mGeoCodeinfos) {
		this.mGeoCodeinfos = mGeoCodeinfos;
	}
}
