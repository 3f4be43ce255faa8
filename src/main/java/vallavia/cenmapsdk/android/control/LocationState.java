package vallavia.cenmapsdk.android.control;

class LocationState {

	final CNMKLocationMgr locationMgr;
	LocationSource source;
	long tileKey;
	
	LocationState(CNMKLocationMgr locationMgr) {
		this.locationMgr = locationMgr;
		source = new LocationSource(locationMgr);
		// tileKey starts at 0 until it is set elsewhere.
		tileKey = 0L;
	}
}
