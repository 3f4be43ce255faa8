/*
 * Wraps one raw list of nearby results; the list set is the same object returned, with no copying.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The places found around a point (CNMKPOIAroundInfo).
 */
public class CNMKPOIAroundResult {
	private ArrayList poiByAroundInfo;

	public ArrayList getPoiByAroundInfo() {
		return poiByAroundInfo;
	}

	public void setPoiByAroundInfo(ArrayList poiByAroundInfo) {
		this.poiByAroundInfo = poiByAroundInfo;
	}
}
