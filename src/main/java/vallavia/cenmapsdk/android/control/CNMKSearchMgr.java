/*
 * Builds the service URLs and sends every search kind (POI, drive route, geocoding, reverse
 * geocoding, admin area, city, category, encryption) as a task on the shared task queue. Each
 * accepted request gets a new id from an incrementing counter and is stored under that id in one
 * of three maps until its result message reaches handleMessage. handleMessage looks the id up
 * again, hands the task's result fields to the listener and removes the entry. enable() must be
 * called first, and setSearchListener is needed to get callbacks; the cancel methods remove
 * entries so later results are dropped.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Message;
import android.util.Log;

import vallavia.cenmapsdk.android.search.CNMKPoiResult;
import vallavia.cenmapsdk.android.search.ICNMKSearchListener;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.poi.CNMKEncryptionReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiAroundReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKReverseGeocodingReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByPointReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByRectReqParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CNMKSearchMgr {
	/**
	 * Starts empty and is package-visible, so the static URL builders produce addresses that begin
	 * directly with "IPV6LBS_" until code in this package assigns it.
	 */
	static String urlPrefix = "";
	private static String servicePrefix = "IPV6LBS_";
	private static String gisPath = "/gis/";
	/**
	 * Static, so one value is shared by every instance; setPoiPageCapacity overwrites it with no
	 * range check.
	 */
	static int poiPageCapacity = 20;

	/**
	 * Gates every public request method and cancelSearchById; only enable() sets it, and nothing
	 * here clears it again.
	 */
	private boolean permissionGranted = false;

	/**
	 * Stays null until setSearchListener is called; handleMessage still removes finished requests
	 * while it is null, so their results are lost.
	 */
	private ICNMKSearchListener searchListener = null;

	/**
	 * Raw maps from boxed Integer request id to the queued task: poiRequests holds the
	 * PoiSearchHandler tasks from keyword, id, circle, rect and paging searches, routeRequests
	 * holds drive route parsers, otherRequests holds all the rest. Each new id is used once, so an
	 * id sits in at most one map.
	 */
	private Map poiRequests = new HashMap();
	private Map routeRequests = new HashMap();
	private Map otherRequests = new HashMap();
	/**
	 * Every accepted request increments this before using it, so the first id is 101; ids
	 * therefore never equal the -1 and 3 status codes unless the int wraps past its maximum.
	 */
	private int lastRequestId = 100;
	
	/**
	 * Example: prefix "poi" and suffix "x" give urlPrefix + "IPV6LBS_" + 14-character timestamp +
	 * "/gis/poi/x"; the timestamp is taken on each call, so URLs built at different seconds
	 * differ.
	 */
	static String buildPathUrl(String prefix, String suffix) {
		return urlPrefix + servicePrefix + currentTimestamp() + gisPath
				+ prefix + "/" + suffix;
	}

	/**
	 * Appends each non-empty part in order, and an empty string skips that part; a null argument
	 * throws NullPointerException from equals. Example: q "k=v", tail "poi", service "search"
	 * gives "...IPV6LBS_<timestamp>/gis/poi/search.xml?k=v"; with q empty no ".xml?" is added at
	 * all.
	 */
	static String buildRequestUrl(String q, String tail, String service) {
		String url = urlPrefix + servicePrefix + currentTimestamp() + gisPath;

		// Emptiness is tested before trimming, so a tail made only of spaces still adds a lone
		// "/".
		if (!tail.equals(""))
			url += tail.trim() + "/";

		if (!service.equals("")) {
			url += service.trim();
		}

		if (!q.equals("")) {
			url += ".xml?";
			url += q;
		}

		return url;
	}

	public static String buildURL(String baseName) {
		return urlPrefix + servicePrefix + currentTimestamp() + gisPath + baseName;
	}
	
	static String currentTimestamp() {
		// A new formatter is made per call because SimpleDateFormat instances are not thread-safe
		// to share; it uses the default time zone and yields 14 digits.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
		return formatter.format(new Date());
	}

	static String contentType() {
		return "text/xml;charset=utf-8";
	}

	int getStatus() {
		return 0;
	}

	int getState() {
		return 0;
	}

	public static int getPoiPageCapacity() {
		return poiPageCapacity;
	}

	public static void setPoiPageCapacity(int capacity) {
		poiPageCapacity = capacity;
	}

	/**
	 * Each pending task is cancelled through the queue's cancel before its map is cleared. After
	 * this, late messages for those ids find no entry, so the listener gets no callback for them.
	 */
	private void cancelAllRequests() {
		// The loops only read the key sets and each map is cleared after its loop, not during it,
		// which avoids a ConcurrentModificationException from removing while iterating.
		Iterator ite = poiRequests.keySet().iterator();
		while (ite.hasNext()) {
			Integer k = (Integer) ite.next();
			PoiSearchHandler handler = (PoiSearchHandler) poiRequests.get(k);
			CNMKAPImgr.getMgr().getTaskQueue().cancel(handler);
		}
		poiRequests.clear();

		ite = routeRequests.keySet().iterator();
		while (ite.hasNext()) {
			Integer k = (Integer) ite.next();
			Task handler = (Task) routeRequests.get(k);
			CNMKAPImgr.getMgr().getTaskQueue().cancel(handler);
		}
		routeRequests.clear();

		ite = otherRequests.keySet().iterator();
		while (ite.hasNext()) {
			Integer k = (Integer) ite.next();
			Task handler = (Task) otherRequests.get(k);
			CNMKAPImgr.getMgr().getTaskQueue().cancel(handler);
		}
		otherRequests.clear();
	}

	// Hands a finished request's result to the listener and forgets the request.
	boolean handleMessage(Message msg) {
		boolean handled = false;

		if (msg.what == CNMKManager.MSG_CATEGORY_RESULT) {
			int requestId = (Integer) msg.obj;
			CategoryRequest request = (CategoryRequest) otherRequests.get(requestId);
			if (request != null && searchListener != null) {
				searchListener.onGetCategorySearchResult(request.result, requestId, request.success, request.errorMessage);
			}
			// Removal happens even when no entry or no listener was found, so each id is answered
			// at most once and a repeated message for it does nothing.
			otherRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_CITY_RESULT) {
			int requestId = (Integer) msg.obj;
			CityRequest request = (CityRequest) otherRequests.get(requestId);
			if (request != null && searchListener != null) {
				searchListener.onGetCityResult(request.result, requestId, request.success, request.errorMessage);
			}
			otherRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_NAVI_STOP) {
			handled = true;
		} else if (msg.what == CNMKManager.MSG_POI_RESULT) {
			int requestId = (Integer) msg.obj;
			PoiSearchHandler handler = (PoiSearchHandler) poiRequests.get(requestId);
			if (handler != null && searchListener != null)
				searchListener.onGetPoiResult(handler.result, requestId, !handler.hasError,
								handler.errorMessage);
			poiRequests.remove(requestId);
			handled = true;
		} else if (msg.what == CNMKManager.MSG_ROUTE_READY) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) routeRequests.get(requestId);
			if (task != null && searchListener != null) {
				// Only a DriveRouteParser entry produces a callback; any other task type found
				// under the id is removed without notifying the listener.
				if (task instanceof DriveRouteParser) {
					DriveRouteParser parser = (DriveRouteParser) task;
					searchListener.onGetDriverRouteResult(parser.result, requestId, !parser.hasError,
									parser.errorMsg);
				}
			}

			routeRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_GEOCODING_RESULT) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) otherRequests.get(requestId);
			if (task != null && searchListener != null) {
				// Entries of another type under this id are dropped silently; the success flag is
				// the inverse of hasError.
				if (task instanceof GeocodingHandler) {
					GeocodingHandler handler = (GeocodingHandler) task;
					searchListener.onGetGeoCodingResult(handler.result, requestId, !handler.hasError,
									handler.errorMessage);
				}
			}

			otherRequests.remove(requestId);
			handled = true;
		} else if (msg.what == CNMKManager.MSG_REVERSE_GEOCODING_RESULT) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) otherRequests.get(requestId);
			if (task != null && searchListener != null) {
				// Reverse geocoding reports success as the inverse of its failed flag rather than
				// hasError.
				if (task instanceof ReverseGeocodingParser) {
					ReverseGeocodingParser handler = (ReverseGeocodingParser) task;
					searchListener.onGetReverseGeoCodingResult(handler.result, requestId,
									!handler.failed, handler.errorMessage);
				}
			}

			otherRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_ADMIN_RESULT) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) otherRequests.get(requestId);
			if (task != null && searchListener != null) {
				if (task instanceof AdminQueryParser) {
					AdminQueryParser parser = (AdminQueryParser) task;
					searchListener.onGetAdminResult(parser.result, requestId, !parser.failed, parser.errorMessage);
				}
			}

			otherRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_POI_AROUND_RESULT) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) otherRequests.get(requestId);
			if (task != null && searchListener != null) {
				// Around searches live in otherRequests, so they come back under their own message
				// kind, not the POI result message.
				if (task instanceof PoiAroundSearchTask) {
					PoiAroundSearchTask around = (PoiAroundSearchTask) task;
					searchListener.onGetPOIAroundResult(around.result, requestId, !around.failed,
									around.errorMessage);
				}
			}

			otherRequests.remove(requestId);

			handled = true;
		} else if (msg.what == CNMKManager.MSG_ENCRYPTION_RESULT) {
			int requestId = (Integer) msg.obj;
			Task task = (Task) otherRequests.get(requestId);
			if (task != null && searchListener != null) {
				// The callback receives the encryption task's result with success computed as the
				// inverse of hasError.
				if (task instanceof CNMKEncryptionMsg) {
					CNMKEncryptionMsg encryption = (CNMKEncryptionMsg) task;
					searchListener.onGetEncryptionResult(encryption.result, requestId,
									!encryption.hasError, encryption.errorMessage);
				}
			}

			otherRequests.remove(requestId);

			handled = true;
		}
		return handled;
	}

	/**
	 * Same as cancelAll, so it always returns 0 after emptying all three maps.
	 */
	int stopAll() {
		return cancelAll();
	}

	public void setSearchListener(ICNMKSearchListener listener) {
		searchListener = listener;
	}

	void enable() {
		// Must run before any request; until then every request method logs and returns -1 without
		// queueing anything.
		permissionGranted = true;
	}

	/**
	 * Same pattern as every request method: -1 when not enabled, 3 when there is no network,
	 * otherwise the new id; in the two failure cases nothing is queued and the counter does not
	 * advance.
	 */
	public int adminByCircle(CNMKadminByCircleReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			AdminQueryParser parser = new AdminQueryParser();
			parser.requestId = lastRequestId;
			parser.buildCircleRequest(pParam);
			// The task is registered before it is posted, so it can be found under its id by the
			// time the queue runs it and its result message arrives.
			otherRequests.put(lastRequestId, parser);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(parser);
		}

		return retval;
	}

	public int adminByPoint(CNMKadminByPointReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			AdminQueryParser parser = new AdminQueryParser();
			parser.requestId = lastRequestId;
			parser.buildPointRequest(pParam);
			otherRequests.put(lastRequestId, parser);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(parser);
		}

		return retval;
	}

	public int adminByRect(CNMKadminByRectReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			AdminQueryParser parser = new AdminQueryParser();
			parser.requestId = lastRequestId;
			parser.buildRectRequest(pParam);
			otherRequests.put(lastRequestId, parser);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(parser);
		}

		return retval;
	}

	public int geocoding(CNMKGeocodingReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			GeocodingHandler handler = new GeocodingHandler();
			// Geocoding tasks carry the id in queryId, while most other tasks use requestId.
			handler.queryId = lastRequestId;
			handler.buildRequest(pParam);
			otherRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	public int reverseGeocoding(CNMKReverseGeocodingReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			ReverseGeocodingParser parser = new ReverseGeocodingParser();
			parser.requestId = lastRequestId;
			parser.prepareRequest(pParam);
			otherRequests.put(lastRequestId, parser);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(parser);
		}

		return retval;
	}

	public int drivingSearch(CNMKDriveRouteReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			DriveRouteParser parser = new DriveRouteParser();
			parser.requestId = lastRequestId;
			parser.prepareRequest(pParam);
			// Route tasks go into routeRequests, so their completion is matched under the
			// route-ready message and reaches onGetDriverRouteResult.
			routeRequests.put(lastRequestId, parser);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(parser);
		}

		return retval;
	}

	public int transitSearch(CNMKPlanNode start, CNMKPlanNode end, String pageIndex,
					int style) {
		return 0;
	}

	/**
	 * to find a poi
	 */
	public int poiSearch(CNMKPoiKeyReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiSearchHandler handler = new PoiSearchHandler();
			handler.searchId = lastRequestId;
			handler.buildKeyQuery(pParam);
			// Stored in poiRequests, so the result reaches onGetPoiResult and cancelSearchById
			// finds it in its first lookup.
			poiRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	public int poiSearchById(CNMKPoiIdReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiSearchHandler handler = new PoiSearchHandler();
			handler.searchId = lastRequestId;
			handler.buildIdQuery(pParam);
			poiRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	public int poiSearchInCircle(CNMKPoiCircleReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiSearchHandler handler = new PoiSearchHandler();
			handler.searchId = lastRequestId;
			// Same flow as the keyword search; only the query builder differs.
			handler.buildCircleQuery(pParam);
			poiRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	public int poiSearchInRect(CNMKPoiRectReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiSearchHandler handler = new PoiSearchHandler();
			handler.searchId = lastRequestId;
			// Rectangle query, also delivered through onGetPoiResult.
			handler.buildRectQuery(pParam);
			poiRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	public int poiAround(CNMKPoiAroundReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiAroundSearchTask task = new PoiAroundSearchTask();
			task.requestId = lastRequestId;
			// The result reaches onGetPOIAroundResult via otherRequests.
			task.buildRequest(pParam);
			otherRequests.put(lastRequestId, task);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(task);

		}

		return retval;
	}

	public int cityListSearch() {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKAPImgr.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			CityRequest task = new CityRequest();
			task.requestId = lastRequestId;
			// Uses the same CityRequest builder as subCityListSearch with an empty id and page 0;
			// both deliver through onGetCityResult.
			task.buildRequest("", 0);
			otherRequests.put(lastRequestId, task);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(task);
		}

		return retval;
	}

	public int subCityListSearch(String provinceId, int pageIndex) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			CityRequest task = new CityRequest();
			task.requestId = lastRequestId;
			// Both arguments go to the builder as given, with no check here.
			task.buildRequest(provinceId, pageIndex);
			otherRequests.put(lastRequestId, task);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(task);
		}

		return retval;
	}

	public int categoryListSearch() {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			CategoryRequest task = new CategoryRequest();
			task.requestId = lastRequestId;
			// The no-argument builder; the overload below passes a category id instead, and both
			// deliver through onGetCategorySearchResult.
			task.buildRequest();
			otherRequests.put(lastRequestId, task);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(task);
		}

		return retval;
	}

	public int categoryListSearch(int categoryId) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			CategoryRequest task = new CategoryRequest();
			task.requestId = lastRequestId;
			// The category id goes to the builder unchanged.
			task.buildRequest(categoryId);
			otherRequests.put(lastRequestId, task);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(task);
		}

		return retval;
	}

	public int transitCityListSearch() {
		return -1;
	}

	public int goToPoiPage(CNMKPoiResult poiResult, int pageIndex) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			PoiSearchHandler handler = new PoiSearchHandler();
			handler.searchId = lastRequestId;
			// Builds the new page request from the earlier result and the page index; it is stored
			// in poiRequests, so the page arrives through onGetPoiResult under a new id, not the
			// original one.
			handler.hasPageChanged(poiResult, pageIndex);
			poiRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	/**
	 * Encryption
	 */
	public int entryptionSearch(CNMKEncryptionReqParam pParam) {
		int retval;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			lastRequestId += 1;
			CNMKEncryptionMsg handler = new CNMKEncryptionMsg();
			handler.requestId = lastRequestId;
			// Stored in otherRequests; the callback fires only if the entry is a
			// CNMKEncryptionMsg.
			handler.buildParam(pParam);
			otherRequests.put(lastRequestId, handler);
			retval = lastRequestId;
			CNMKAPImgr.getMgr().getTaskQueue().post(handler);
		}

		return retval;
	}

	/**
	 * cancel the middle search
	 * 
	 * @param seqID
	 *            the request id
	 * @return int,0 : done,-1 : no permission,3 : no network
	 */
	public int cancelSearchById(int seqID) {
		// Returns 0 whether or not the id was found, so an unknown or already finished id is a
		// silent no-op; when not enabled or offline nothing is cancelled.
		int retval = 0;
		if (!permissionGranted) {
			retval = -1;
			Log.i("cennavisdk_search", "mPermissionFailed");
		} else if (!CNMKManager.isNetworkConn()) {
			retval = 3;
		} else {
			// Looks in poiRequests, then routeRequests, then otherRequests; the first hit is
			// cancelled and removed, so a later result message for that id delivers nothing.
			Object handler = poiRequests.get(seqID);
			if (handler != null) {
				CNMKAPImgr.getMgr().getTaskQueue().cancel((Task) handler);
				poiRequests.remove(seqID);
			} else {
				handler = routeRequests.get(seqID);
				if (handler != null) {
					CNMKAPImgr.getMgr().getTaskQueue().cancel((Task) handler);
					routeRequests.remove(seqID);
				} else {
					handler = otherRequests.get(seqID);
					if (handler != null) {
						CNMKAPImgr.getMgr().getTaskQueue().cancel((Task) handler);
						otherRequests.remove(seqID);
					}
				}
			}
		}

		return retval;
	}
	/**
	 * cancel all the mid search
	 * 
	 * @return int,0 : done
	 */
	int cancelAll() {
		// Always returns 0; there is no permission or network check here, unlike cancelSearchById.
		cancelAllRequests();
		return 0;
	}
}
