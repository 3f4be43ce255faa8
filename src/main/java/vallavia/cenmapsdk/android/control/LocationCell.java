package vallavia.cenmapsdk.android.control;

/**
 * Plain data holder bound to a CNMKLocationMgr; the fields are set by package code.
 */
class LocationCell {
	long time;
	long elapsedTime;
	short satellites;
	short accuracy;
	short heading;
	short pitch;
	short yaw;
	short flags;
	
	final CNMKLocationMgr locationMgr;
		
	LocationCell(CNMKLocationMgr locationMgr)
	{
		this.locationMgr=locationMgr;
	}
}
