/*
 * One cached map tile: its key, bitmap and origin, plus zones whose groups hold blocks of
 * polylines. zoneCount starts at -1.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Point;

class MapTileCell {
	
	final DtmTileCache manager;
	long key;
	Bitmap bitmap;
	Point origin;
	TileZone zones[];
	short zoneCount;
	
	
	MapTileCell(DtmTileCache mgr) {
		manager = mgr;
		
		key = 0;
		zoneCount = -1;
		zones = null;
		bitmap = null;
	}
	
}
