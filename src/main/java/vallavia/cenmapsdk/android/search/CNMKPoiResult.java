/*
 * Carries one page of a POI search as plain fields, each with a getter and a setter that store the
 * value as given. Nothing here checks or derives a figure, so pageIndex, numPages and the counts
 * agree only as far as whoever fills them keeps them so. The three request fields each hold the
 * parameters of one search shape. Every field keeps its Java default (0 or null) until it is set.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;

import java.util.ArrayList;

/**
 * One page of a point-of-interest search: the found points, the paging figures and the
 * parameters of the search, which goToPoiPage builds the next page from.
 */
public class CNMKPoiResult {
	private int pageIndex;
	private int pageSize;
	private int numPages;
	private int numPois;
	private int currentNumPois;
	private int searchID;
	/**
	 * Raw list, so its element type is not fixed here and readers must cast each element. setPois
	 * keeps the caller's list itself, so later changes to that list show through getPois.
	 */
	private ArrayList pois;
	private CNMKPoiKeyReqParam keyParam;
	private CNMKPoiRectReqParam rectParam;
	private CNMKPoiCircleReqParam circleParam;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public int getNumPois() {
		return numPois;
	}

	public void setNumPois(int numPois) {
		this.numPois = numPois;
	}

	public int getCurrentNumPois() {
		return currentNumPois;
	}

	public void setCurrentNumPois(int currentNumPois) {
		this.currentNumPois = currentNumPois;
	}

	public int getSearchID() {
		return searchID;
	}

	public void setSearchID(int searchID) {
		this.searchID = searchID;
	}

	public ArrayList getPois() {
		return pois;
	}

	public void setPois(ArrayList pois) {
		this.pois = pois;
	}

	public CNMKPoiKeyReqParam getKeyParam() {
		return keyParam;
	}

	public void setKeyParam(CNMKPoiKeyReqParam keyParam) {
		this.keyParam = keyParam;
	}

	public CNMKPoiRectReqParam getRectParam() {
		return rectParam;
	}

	public void setRectParam(CNMKPoiRectReqParam rectParam) {
		this.rectParam = rectParam;
	}

	public CNMKPoiCircleReqParam getCircleParam() {
		return circleParam;
	}

	public void setCircleParam(CNMKPoiCircleReqParam circleParam) {
		this.circleParam = circleParam;
	}
}
