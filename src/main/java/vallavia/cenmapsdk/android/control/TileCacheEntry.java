/*
 * A cache entry keyed by a string, holding a map of groups, geographic bounds and a timestamp that
 * starts at zero.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoRect;

import java.util.HashMap;
import java.util.Map;

class TileCacheEntry {
	
	final DtmTileCache manager;

	String key;
	Map groups;
	GeoRect bounds;
	long timestamp;

	TileCacheEntry(DtmTileCache m) {
		manager = m;
		
		timestamp = 0;
		groups = new HashMap();
	}

}
