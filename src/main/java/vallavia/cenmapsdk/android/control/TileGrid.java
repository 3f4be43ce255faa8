package vallavia.cenmapsdk.android.control;

class TileGrid {
	
	final DtmTileCache manager;
	int startX, startY;
	int cols,rows;
	int level;
	int index;
	 
	Polyline items[];
	int state;
	
	TileGrid(DtmTileCache m) {
		manager = m;
		
		startX = 0;
		startY = 0;		
		cols = 0;
		rows = 0;	
		level = 0;
		index = 0;
		items = null;
		
		state = 0;
	}
	
}
