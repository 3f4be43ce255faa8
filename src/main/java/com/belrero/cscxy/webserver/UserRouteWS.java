/*
 * Each method posts a form to one userroute/ backend method and returns the parsed JSON reply
 * unchecked. Listing and saving routes both send totaldeviceid, while the camera lookup needs only
 * the route id.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * (1)我的路线列表接口
 * （2）路线快拍接口
 * （3）保存路线接口
 */
public class UserRouteWS extends CXYBaseWS {

	public UserRouteWS(Context context) {
		super(context);
	}

	/**
	 * 本设备保存的路线
	 * @param totaldeviceid 设备编号
	 */
	public JSONObject fetchRouteNames(String totaldeviceid) {
		String url = GetMethodURLByFunCode("userroute/fetchRouteNames");
		RequestParams params = new RequestParams();
		params.put("totaldeviceid", totaldeviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 路线经过的快拍，按路线顺序
	 * @param routeid 路线编号
	 */
	public JSONObject fetchRouteCameras(String routeid) {
		String url = GetMethodURLByFunCode("userroute/fetchRouteCameras");
		RequestParams params = new RequestParams();
		// Only the route id is sent, not the device id.
		params.put("routeid", routeid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 保存路线
	 * @param totaldeviceid 设备编号
	 * @param routename 路线名称
	 * @param poiids 路线经过的快拍编号，以逗号分隔
	 */
	public JSONObject saveRoute(String totaldeviceid, String routename, String poiids) {
		String url = GetMethodURLByFunCode("userroute/saveRoute");
		RequestParams params = new RequestParams();
		params.put("totaldeviceid", totaldeviceid);
		params.put("routename", routename);
		// The ids go as one comma-joined string, so cameras 12, 15 and 20 are sent as "12,15,20";
		// the caller does the joining and sets the order.
		params.put("poiids", poiids);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
