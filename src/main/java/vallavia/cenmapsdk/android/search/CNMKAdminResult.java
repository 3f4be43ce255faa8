/*
 * Wraps one raw ArrayList; its elements come back as Object and must be cast to CNMKAdminInfo.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The administrative areas found (CNMKAdminInfo).
 */
public class CNMKAdminResult {
	private ArrayList adminInfos;

	public ArrayList getAdminInfos() {
		return adminInfos;
	}

	public void setAdminInfos(ArrayList adminInfos) {
		this.adminInfos = adminInfos;
	}
}
