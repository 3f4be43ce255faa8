/*
 * Fans each search callback out to every listener registered on a CNMKSearch, so one internal
 * listener can stand in for many. On each callback it walks that search's listeners collection
 * from index 0 upward, casts each element to ICNMKSearchListener and passes the result, error
 * code, success flag and message through unchanged. Listeners are called one after another in list
 * order, on the thread that delivered the callback.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;

class SearchResultDispatcher implements ICNMKSearchListener {
	/**
	 * The dispatcher reads this search's listeners at each call rather than keeping its own copy,
	 * so listeners added or removed later are seen on the next callback.
	 */
	final CNMKSearch search;

	SearchResultDispatcher(CNMKSearch search) {
		this.search = search;
	}


	public void onGetAdminResult(CNMKAdminResult searchResult, int iWhat, boolean bResultValidate,String szMessage) {
		// size() is read again on every pass, so a listener added during a callback is also
		// reached in the same round; an element that is not an ICNMKSearchListener throws
		// ClassCastException and stops delivery to the rest.
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetAdminResult(searchResult, iWhat, bResultValidate, szMessage);
	}


	public void onGetCategorySearchResult(CNMKCategoryResult searchResult, int iWhat, boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetCategorySearchResult(searchResult, iWhat, bResultValidate, szMessage);
	}


	public void onGetCityResult(CNMKCityResult searchResult, int iWhat, boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetCityResult(searchResult, iWhat, bResultValidate, szMessage);
	}


	/**
	 * Every other method repeats the same loop; only the callback it invokes differs.
	 */
	public void onGetDriverRouteResult(CNMKDriveRouteResult searchResult, int iWhat,
			boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetDriverRouteResult(searchResult, iWhat, bResultValidate,szMessage);
	}


	public void onGetEncryptionResult(CNMKEncryptionResult searchResult, int iWhat,
			boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetEncryptionResult(searchResult, iWhat, bResultValidate,szMessage);	
	}


	public void onGetGeoCodingResult(CNMKGeocodingResult searchResult, int iWhat,
			boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetGeoCodingResult(searchResult, iWhat, bResultValidate,szMessage);	
	}

	public void onGetPOIAroundResult(CNMKPOIAroundResult searchResult, int iWhat,
									boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetPOIAroundResult(searchResult, iWhat, bResultValidate,szMessage);
	}


	public void onGetPoiResult(CNMKPoiResult searchResult, int iWhat,
			boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetPoiResult(searchResult, iWhat, bResultValidate,szMessage);
	}


	public void onGetReverseGeoCodingResult(CNMKReverseGeocodingResult searchResult,
			int iWhat, boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetReverseGeoCodingResult(searchResult, iWhat, bResultValidate,szMessage);	
	}


	public void onGetTransitCityResult(CNMKCityResult searchResult, int iWhat,
			boolean bResultValidate,String szMessage) {
		for(int iIndex = 0; iIndex < this.search.listeners.size(); ++iIndex)
			((ICNMKSearchListener) this.search.listeners.get(iIndex)).onGetTransitCityResult(searchResult, iWhat, bResultValidate,szMessage);
	}

}
