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
		String url = GetMethodURLByFunCode("poi/fetchWeatherForecast");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 全部快拍（路况地图）
	 */
	public JSONObject fetchAllCamera() {
		String url = GetMethodURLByFunCode("poi/fetchAllCamera");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 全部诱导板（路况地图）
	 */
	public JSONObject fetchAllBoard() {
		String url = GetMethodURLByFunCode("poi/fetchAllBoard");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
