package vallavia.cenmapsdk.android.control;

class LocationState {

	final CNMKLocationMgr locationMgr;
	LocationSource source;
	long lastTime;
	
	LocationState(CNMKLocationMgr p) {
		locationMgr = p;
		source = new LocationSource(locationMgr);
		// lastTime starts at 0 until it is set elsewhere.
		lastTime = 0L;
	}
}
