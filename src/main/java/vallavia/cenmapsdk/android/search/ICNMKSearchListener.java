/*
 * Declares one callback per search kind (POI, geocoding, city, route, administrative area and
 * others), each taking the result object, an int error code, a success flag and a string. One
 * implementation therefore handles every search type. SearchResultDispatcher implements it to
 * forward each call to the listeners registered on a search.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;

public abstract interface ICNMKSearchListener {
	public abstract void onGetPoiResult(CNMKPoiResult result,
			int iError, boolean bSuccess,String szResult);

	public abstract void onGetGeoCodingResult(
			CNMKGeocodingResult result, int iError, boolean bSuccess,String szResult);

	public abstract void onGetReverseGeoCodingResult(
			CNMKReverseGeocodingResult result, int iError, boolean bSuccess,String szResult);

	public abstract void onGetCategorySearchResult(
			CNMKCategoryResult result, int iError, boolean bSuccess,String szResult);

	/**
	 * Takes the same CNMKCityResult type as onGetCityResult but is a separate callback, so
	 * implementers must handle both.
	 */
	public abstract void onGetTransitCityResult(CNMKCityResult res, int iError, boolean bSuccess,String szResult);
	
	/**
	 * 当驾车路线规划被执行后回调这个方法。
	 * @param result 路线计算的结果数据
	 * @param iError 错误码
	 * @param bSuccess TRUE/FALSE：成功执行／失败执行
	 * @param szMessage
	 */
	public abstract void onGetDriverRouteResult( CNMKDriveRouteResult result,
			int iError,boolean bSuccess,String szMessage);
	
	public abstract void onGetEncryptionResult(CNMKEncryptionResult result,
			int iError, boolean bSuccess,String szResult);
	
	public abstract void onGetCityResult(CNMKCityResult result, int iError, boolean bSuccess, String szResult);
	public abstract void onGetAdminResult(CNMKAdminResult result,
			int iError, boolean bSuccess,String szResult);
	public abstract void onGetPOIAroundResult(CNMKPOIAroundResult result, int iError, boolean bSuccess, String szResult);
}
