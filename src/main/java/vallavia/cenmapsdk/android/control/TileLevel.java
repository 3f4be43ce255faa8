package vallavia.cenmapsdk.android.control;

class TileLevel {

	final DtmTileCache manager;

	int tileX, tileY;
	TileGrid blocks[];

	TileLevel(DtmTileCache tc) {
		manager = tc;
		
		tileX = 0;
		tileY = 0;		
		blocks = null;
	}

}
