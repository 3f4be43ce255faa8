/*
 * Bean for one page of a paged city list, with no checks between the paging figures.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * One page of the city list: the cities (CNMKAdminInfo) and the paging figures.
 */
public class CNMKCityResult {
	/**
	 * Nothing checks that pageIndex falls within numPages.
	 */
	private int pageIndex;
	private int numPages;
	private ArrayList cityList;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

	public ArrayList getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList cityList) {
		this.cityList = cityList;
	}
}
