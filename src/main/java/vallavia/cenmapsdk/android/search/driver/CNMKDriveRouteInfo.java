/*
 * Holds one guidance segment of a driving route: an action code and short name, road names in two
 * languages, a direction, a distance, the guide text and the chain of GeoPoints that draws the
 * segment. CNMKRoute keeps these in its step list and collects each one's point list when building
 * the route shape.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

public class CNMKDriveRouteInfo {
	/**
	 * 场景图形短名称
	 */
	private String action;
	private int actionFlag;// 场景图形
	private String chiRoadName;// 中文道路名称
	/**
	 * Set separately from clist; addClist does not update it, so it holds only what setClistcnt
	 * stored.
	 */
	private int clistcnt;// 点串中点数
	private String dir;
	private int dirFlag;
	private Dist dist = new Dist();
	private String engRoadName;// 英文道路名称
	private String guideContent;// 导航引导文字
	/**
	 * Filled only through addClist, in call order. getClist returns this list itself, so a caller
	 * that modifies the returned list changes this segment.
	 */
	private ArrayList clist = new ArrayList();

	public void addClist(GeoPoint pt) {
		this.clist.add(pt);
	}

	public String getAction() {
		return action;
	}

	public int getActionFlag() {
		return actionFlag;
	}

	public String getChiRoadName() {
		return chiRoadName;
	}

	/**
	 * 路段点串（经纬度列表）
	 */
	public ArrayList getClist() {
		return this.clist;
	}

	public int getClistcnt() {
		return clistcnt;
	}

	public String getDir() {
		return dir;
	}

	public int getDirFlag() {
		return dirFlag;
	}

	public Dist getDist() {
		return dist;
	}

	public String getEngRoadName() {
		return engRoadName;
	}

	public String getGuideContent() {
		return guideContent;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionFlag(int actionFlag) {
		this.actionFlag = actionFlag;
	}

	public void setChiRoadName(String chiRoadName) {
		this.chiRoadName = chiRoadName;
	}

	public void setClistcnt(int clistcnt) {
		this.clistcnt = clistcnt;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setDirFlag(int dirFlag) {
		this.dirFlag = dirFlag;
	}

	public void setDist(Dist dist) {
		this.dist = dist;
	}

	public void setEngRoadName(String engRoadName) {
		this.engRoadName = engRoadName;
	}

	public void setGuideContent(String guideContent) {
		this.guideContent = guideContent;
	}

}
