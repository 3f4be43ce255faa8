/*
 * Holds one long longitude and latitude pair (lonA, latA) and three pairs of shorts; it has no
 * logic and keeps only its CNMKLocationMgr.
 */
package vallavia.cenmapsdk.android.control;

/**
 * Plain data holder bound to a CNMKLocationMgr; the fields are set by package code.
 */
class LocationCell {
	long lonA;
	long latA;
	short dLonB;
	short dLatB;
	short dLonD;
	short dLatD;
	short dLonC;
	short dLatC;
	
	final CNMKLocationMgr locationMgr;
		
	LocationCell(CNMKLocationMgr locationMgr)
	{
		this.locationMgr=locationMgr;
	}
}
