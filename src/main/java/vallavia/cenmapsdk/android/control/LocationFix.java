package vallavia.cenmapsdk.android.control;

/**
 * The coordinate, tile and accuracy fields stay 0 until assigned.
 */
class LocationFix {

	final CNMKLocationMgr manager;
	double latitude;
	double longitude;
	int tileX;
	int tileY;
	int accuracy;
	
	LocationFix(CNMKLocationMgr p) {
		this.manager = p;
	}
}
