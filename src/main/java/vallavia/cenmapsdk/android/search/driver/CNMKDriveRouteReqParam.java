/*
 * Plain request holder: every field has a getter and a setter, and the int options start at the
 * defaults below, which stay in force for any option a caller never sets.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

/**
 * A drive route request: start, via points and end, and how the route is computed.
 * langCode 1 is Chinese and 2 English.
 */
public class CNMKDriveRouteReqParam {
	/**
	 * Both ends start null until they are set.
	 */
	private CNMKPlanNode startPoint;
	private CNMKPlanNode endPoint;
	/**
	 * Starts as an empty list, so callers may add via points to what getViaPoint returns without
	 * calling setViaPoint. setViaPoint swaps in the caller's list itself.
	 */
	private ArrayList viaPoint = new ArrayList();
	private int costModel = 1;
	private int shpflag = 2;
	private int numAlt = 3;
	private int criteria = 3;
	private int unit = 1;
	private int langCode = 1;

	public CNMKPlanNode getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(CNMKPlanNode startPoint) {
		this.startPoint = startPoint;
	}

	public CNMKPlanNode getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(CNMKPlanNode endPoint) {
		this.endPoint = endPoint;
	}

	public ArrayList getViaPoint() {
		return viaPoint;
	}

	public void setViaPoint(ArrayList viaPoint) {
		this.viaPoint = viaPoint;
	}

	public int getCostModel() {
		return costModel;
	}

	public void setCostModel(int costModel) {
		this.costModel = costModel;
	}

	public int getShpflag() {
		return shpflag;
	}

	public void setShpflag(int shpflag) {
		this.shpflag = shpflag;
	}

	public int getNumAlt() {
		return numAlt;
	}

	public void setNumAlt(int numAlt) {
		this.numAlt = numAlt;
	}

	public int getCriteria() {
		return criteria;
	}

	public void setCriteria(int criteria) {
		this.criteria = criteria;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getLangCode() {
		return langCode;
	}

	public void setLangCode(int langCode) {
		this.langCode = langCode;
	}
}
