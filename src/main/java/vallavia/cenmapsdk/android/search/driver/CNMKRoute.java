/*
 * Holds one driving route plan: start, end and via nodes, the ordered guidance segments, two extra
 * point chains, objects for distance, duration and consumption, and int codes for toll, traffic,
 * language and similar values. Segments, points and via nodes are appended one at a time, while
 * getShapePoints gathers every segment's point list for drawing. The getters return the internal
 * lists and objects themselves, so callers share this route's state.
 */
package vallavia.cenmapsdk.android.search.driver;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆路径规划方案
 */
public class CNMKRoute {
	private List clist1 = new ArrayList();
	private int clist1cnt; // 备用路段点串中点数
	private List clist2 = new ArrayList();
	private int clist2cnt;// 备用路段点串中点数
	private Consumption consumption = new Consumption();
	private int costModel; // 计算类型
	private CNMKDistsum distsum = new CNMKDistsum();// 路线摘要
	private Duration duration = new Duration();
	private CNMKPlanNode endNode = new CNMKPlanNode();
	private CNMKEnvelope envelope = new CNMKEnvelope(); // 路线四至坐标框
	private int langCode; // 引导文字语言类型
	private int roadIndex; // 推荐路口
	private ArrayList stepList = new ArrayList();
	/**
	 * Not tied to stepList: addStepList leaves it unchanged, so it holds only what setStepCount
	 * stored.
	 */
	private int stepCount;
	private ArrayList viaNodeList = new ArrayList();
	private CNMKPlanNode startNode = new CNMKPlanNode();

	private int toll; // 收费

	private int traffic; // 实时路况状态
	private int via1distance;// 备用推荐路口
	private int via1side; // 推荐路口侧

	public void addStepList(CNMKDriveRouteInfo pt) {
		this.stepList.add(pt);
	}

	public List getClist1() {
		return clist1;
	}

	public int getClist1cnt() {
		return clist1cnt;
	}

	public List getClist2() {
		return clist2;
	}

	public int getClist2cnt() {
		return clist2cnt;
	}

	public Consumption getConsumption() {
		return consumption;
	}

	public int getCostModel() {
		return costModel;
	}

	public CNMKDistsum getDistsum() {
		return distsum;
	}

	public Duration getDuration() {
		return duration;
	}

	public CNMKPlanNode getEndNode() {
		return endNode;
	}

	public CNMKEnvelope getEnvelope() {
		return envelope;
	}

	/**
	 * The index must be in 0 to stepList.size() - 1, or ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public CNMKDriveRouteInfo getIndexRouteStep(int index) {
		return (CNMKDriveRouteInfo) stepList.get(index);
	}

	public int getLangCode() {
		return langCode;
	}

	public int getRoadIndex() {
		return roadIndex;
	}

	// 调用这个方法来绘制整串路线外形
	public ArrayList getShapePoints() {
		// Builds a list of lists in which element i is segment i's own point list, not a copy.
		// Three segments with 4, 6 and 2 points give 3 elements, not 12 points, and a route with
		// no segments gives an empty list.
		ArrayList arrPoints = new ArrayList();
		for(int iIndex = 0; iIndex < this.stepList.size(); ++iIndex)
			arrPoints.add(((CNMKDriveRouteInfo)this.stepList.get(iIndex)).getClist());
		return arrPoints;
	}

	public CNMKPlanNode getStartNode() {
		return startNode;
	}

	public int getStepCount() {
		return stepCount;
	}

	public ArrayList getStepList() {
		return stepList;
	}

	public int getToll() {
		return toll;
	}

	public int getTraffic() {
		return traffic;
	}

	public int getVia1distance() {
		return via1distance;
	}

	public int getVia1side() {
		return via1side;
	}

	public ArrayList getViaNodeList() {
		return viaNodeList;
	}

	/**
	 * Appends one point to clist1 and never clears it, so two calls leave two points.
	 */
	public void setClist1(GeoPoint pt) {
		clist1.add(pt);
	}

	public void setClist1cnt(int clist1cnt) {
		this.clist1cnt = clist1cnt;
	}

	public void setClist2(GeoPoint pt) {
		clist2.add(pt);
	}

	public void setClist2cnt(int clist2cnt) {
		this.clist2cnt = clist2cnt;
	}

	public void setConsumption(Consumption consumption) {
		this.consumption = consumption;
	}

	public void setCostModel(int costModel) {
		this.costModel = costModel;
	}

	public void setDistsum(CNMKDistsum distSum) {
		this.distsum = distSum;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	public void setEndNode(CNMKPlanNode endNode) {
		this.endNode = endNode;
	}

	public void setEnvelope(CNMKEnvelope envelope) {
		this.envelope = envelope;
	}

	public void setLangCode(int langCode) {
		this.langCode = langCode;
	}

	public void setRoadIndex(int roadIndex) {
		this.roadIndex = roadIndex;
	}

	public void setStartNode(CNMKPlanNode startNode) {
		this.startNode = startNode;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}

	public void setToll(int toll) {
		this.toll = toll;
	}

	public void setTraffic(int traffic) {
		this.traffic = traffic;
	}

	public void setVia1distance(int via1distance) {
		this.via1distance = via1distance;
	}

	public void setVia1side(int via1side) {
		this.via1side = via1side;
	}

	/**
	 * Appends one via node instead of replacing the list, so repeated calls build the via nodes up
	 * in call order.
	 */
	public void setViaNodeList(CNMKPlanNode node) {
		this.viaNodeList.add(node);
	}

}
