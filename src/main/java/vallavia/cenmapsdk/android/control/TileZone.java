package vallavia.cenmapsdk.android.control;

class TileZone {
	
	final DtmTileCache manager;	

	String name;
	
	short level;
	TileLevel rows[];

	TileZone(DtmTileCache mgr) {
		manager = mgr;
		
		name = null;
		level = 0;	
		rows = null;
	}
	
}
