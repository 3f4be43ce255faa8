package vallavia.cenmapsdk.android.control;

/**
 * The fraction, cell and tile key fields stay 0 until assigned.
 */
class LocationFix {

	final CNMKLocationMgr manager;
	double fracX;
	double fracY;
	int cellX;
	int cellY;
	int tileKey;
	
	LocationFix(CNMKLocationMgr manager) {
		this.manager = manager;
	}
}
