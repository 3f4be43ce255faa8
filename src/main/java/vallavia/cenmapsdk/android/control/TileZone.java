/*
 * A named zone holding groupCount TileLevel groups, empty until filled.
 */
package vallavia.cenmapsdk.android.control;

class TileZone {
	
	final DtmTileCache manager;	

	String name;
	
	short groupCount;
	TileLevel groups[];

	TileZone(DtmTileCache mgr) {
		manager = mgr;
		
		name = null;
		groupCount = 0;	
		groups = null;
	}
	
}
