/*
 * One link's record in a tile: id, kind, layer, road class, level codes, traffic level and
 * itemCount polylines, all zero or null until filled.
 */
package vallavia.cenmapsdk.android.control;

class TileGrid {
	
	final DtmTileCache manager;
	int linkId, linkKind;
	int layer,roadClass;
	int levelCodes;
	int itemCount;
	 
	Polyline items[];
	int trafficLevel;
	
	TileGrid(DtmTileCache m) {
		manager = m;
		
		linkId = 0;
		linkKind = 0;		
		layer = 0;
		roadClass = 0;	
		levelCodes = 0;
		itemCount = 0;
		items = null;
		
		trafficLevel = 0;
	}
	
}
