/*
 * A numbered group of blockCount TileGrid blocks, empty until filled.
 */
package vallavia.cenmapsdk.android.control;

class TileLevel {

	final DtmTileCache manager;

	int groupId, blockCount;
	TileGrid blocks[];

	TileLevel(DtmTileCache tc) {
		manager = tc;
		
		groupId = 0;
		blockCount = 0;		
		blocks = null;
	}

}
