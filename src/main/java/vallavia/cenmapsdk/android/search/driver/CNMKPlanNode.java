/*
 * Describes a named point used as a start, end or via node of a route plan, with a position and
 * names in two languages.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

public class CNMKPlanNode {
	private String chiName;
	private String engName;
	/**
	 * The constructors copy lat and lon into this node's own GeoPoint, so later changes to the
	 * caller's point do not move the node; setPos stores the reference it is given.
	 */
	private GeoPoint pos = new GeoPoint();
	public CNMKPlanNode(){
		
	}
	public CNMKPlanNode(GeoPoint pt){
		pos.lat = pt.lat;
		pos.lon = pt.lon;
	}
	public CNMKPlanNode(String chiName,GeoPoint pt){
		this.chiName = chiName;
		this.pos.lat = pt.lat;
		this.pos.lon = pt.lon;
	}
	public CNMKPlanNode(String chiName,String englishName,GeoPoint pt){
		this.chiName = chiName;
		this.engName = englishName;
		this.pos.lat = pt.lat;
		this.pos.lon = pt.lon;
	}
	public String getChiName() {
		return chiName;
	}
	public String getEngName() {
		return engName;
	}
	public GeoPoint getPos() {
		return pos;
	}
	public void setChiName(String chiName) {
		this.chiName = chiName;
	}
	public void setEngName(String engName) {
		this.engName = engName;
	}
	public void setPos(GeoPoint pos) {
		this.pos = pos;
	}
	
}
