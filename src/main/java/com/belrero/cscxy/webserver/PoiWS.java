/*
 * Each method posts a form to one poi/ backend method and returns the parsed JSON reply without
 * checking it. The service-point lists share fetchServicePoints, which takes a ready
 * RequestParams, so only fetchZhongduiByDadui has to add a field. The other methods build their
 * own requests. The like and unlike pairs send poiid and totaldeviceid, and RoadMapDialog and the
 * grid's LikeTask pick among them by type or mode.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 天气、快拍、诱导板、网点等兴趣点接口
 */
public class PoiWS extends CXYBaseWS {

	public PoiWS(Context context) {
		super(context);
	}

	/**
	 * 天气预报
	 */
	public JSONObject fetchWeatherForecast() {
		// The weather request carries no fields, so it sends no location or city.
		String url = GetMethodURLByFunCode("poi/fetchWeatherForecast");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 快处快赔点
	 */
	public JSONObject fetchKuaipei() {
		// Each caller passes a fresh empty RequestParams, so no fields are sent and requests share
		// no state.
		return fetchServicePoints("poi/fetchKuaipei", new RequestParams());
	}

	/**
	 * 处罚停车场
	 */
	public JSONObject fetchStop() {
		return fetchServicePoints("poi/fetchStop", new RequestParams());
	}

	/**
	 * 体检医院
	 */
	public JSONObject fetchHospital() {
		return fetchServicePoints("poi/fetchHospital", new RequestParams());
	}

	/**
	 * 驾考考场
	 */
	public JSONObject fetchJkkc() {
		return fetchServicePoints("poi/fetchJkkc", new RequestParams());
	}

	/**
	 * 车管所
	 */
	public JSONObject fetchCgs() {
		return fetchServicePoints("poi/fetchCgs", new RequestParams());
	}

	/**
	 * 交警大队
	 */
	public JSONObject fetchDadui() {
		return fetchServicePoints("poi/fetchDadui", new RequestParams());
	}

	/**
	 * 所有交警中队
	 */
	public JSONObject fetchALLZhongdui() {
		return fetchServicePoints("poi/fetchALLZhongdui", new RequestParams());
	}

	/**
	 * 某大队的中队
	 * @param dadui 大队名称
	 */
	public JSONObject fetchZhongduiByDadui(String dadui) {
		RequestParams params = new RequestParams();
		// The brigade is sent as its name text, exactly as given, not as an id.
		params.put("dadui", dadui);
		return fetchServicePoints("poi/fetchZhongduiByDadui", params);
	}

	/**
	 * Adds no fields itself; the params object is posted as the caller built it.
	 */
	private JSONObject fetchServicePoints(String funCode, RequestParams params) {
		String url = GetMethodURLByFunCode(funCode);
		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 用户报料
	 */
	public JSONObject fetchUserReport() {
		String url = GetMethodURLByFunCode("poi/fetchUserReport");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 离指定位置最近的12个快拍，由近到远
	 */
	public JSONObject fetchAroundCameraTwelveNew(String latitude, String longitude) {
		String url = GetMethodURLByFunCode("poi/fetchAroundCameraTwelveNew");
		RequestParams params = new RequestParams();
		// Latitude and longitude go as text, the form the model classes hold, so no number
		// formatting happens here.
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 快拍道路及各路快拍数
	 */
	public JSONObject fetchCameraRoads() {
		String url = GetMethodURLByFunCode("poi/fetchCameraRoads");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 某条道路的快拍，带本设备的收藏标记
	 */
	public JSONObject fetchCameraByRoadNameWithLike(String roadname, String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/fetchCameraByRoadNameWithLike");
		RequestParams params = new RequestParams();
		params.put("roadname", roadname);
		// The device id goes with the road name; both are sent as the given text.
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 本设备收藏的快拍
	 */
	public JSONObject fetchCameraLiked(String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/fetchCameraLiked");
		RequestParams params = new RequestParams();
		// Only the device id is sent, so the reply depends on that id alone.
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 收藏快拍
	 */
	public JSONObject likeCamera(String poiid, String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/likeCamera");
		RequestParams params = new RequestParams();
		// poiid is the camera's id as text, the value Vms.getPoiid and CCTV.getPoiId give the
		// callers.
		params.put("poiid", poiid);
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 取消收藏快拍
	 */
	public JSONObject unlikeCamera(String poiid, String totaldeviceid) {
		// Same fields as likeCamera, with only the method code different, so callers can pick one
		// of the pair by a boolean.
		String url = GetMethodURLByFunCode("poi/unlikeCamera");
		RequestParams params = new RequestParams();
		params.put("poiid", poiid);
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 诱导板道路及各路诱导板数
	 */
	public JSONObject fetchBoardRoads() {
		// The board road list takes no fields, like fetchCameraRoads.
		String url = GetMethodURLByFunCode("poi/fetchBoardRoads");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 某条道路的诱导板，带本设备的收藏标记
	 */
	public JSONObject fetchBoardByRoadWithLike(String roadname, String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/fetchBoardByRoadWithLike");
		RequestParams params = new RequestParams();
		params.put("roadname", roadname);
		// As with cameras, the device id goes with the road name, both as given text.
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 本设备收藏的诱导板
	 */
	public JSONObject fetchBoardLiked(String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/fetchBoardLiked");
		RequestParams params = new RequestParams();
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 收藏诱导板
	 */
	public JSONObject likeBoard(String poiid, String totaldeviceid) {
		// Board calls mirror the camera calls field for field; callers pick them by type 2 in
		// RoadMapDialog and by any mode other than 102 in the grid.
		String url = GetMethodURLByFunCode("poi/likeBoard");
		RequestParams params = new RequestParams();
		params.put("poiid", poiid);
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 取消收藏诱导板
	 */
	public JSONObject unlikeBoard(String poiid, String totaldeviceid) {
		String url = GetMethodURLByFunCode("poi/unlikeBoard");
		RequestParams params = new RequestParams();
		params.put("poiid", poiid);
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 全部路况简图
	 */
	public JSONObject fetchAllSimpleImage() {
		// The full-list calls send an empty form.
		String url = GetMethodURLByFunCode("poi/fetchAllSimpleImage");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 全部快拍
	 */
	public JSONObject fetchAllCamera() {
		// Unlike the by-road calls, the all-camera and all-board calls send no device id.
		String url = GetMethodURLByFunCode("poi/fetchAllCamera");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 全部诱导板
	 */
	public JSONObject fetchAllBoard() {
		String url = GetMethodURLByFunCode("poi/fetchAllBoard");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
