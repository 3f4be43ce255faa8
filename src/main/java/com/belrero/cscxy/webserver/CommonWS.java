/*
 * Each method posts a form to one common/ backend method through a new SyncHttpClient and returns
 * the parsed JSON reply as received. Status checks are left to the caller.
 * CommonMethod.checkUpdate calls androidVersion inside AsyncTask.doInBackground, off the main
 * thread.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * (1)启动画面接口
 * （2）设备注册接口
 * （3）版本更新接口
 * （4）意见反馈接口
 */
public class CommonWS extends CXYBaseWS {

	public CommonWS(Context context) {
		super(context);
	}

	/**
	 * 获取启动画面图片地址
	 */
	public JSONObject launchscreenandroid() {
		// The launch-screen request carries no fields.
		String url = GetMethodURLByFunCode("common/launchscreenandroid");
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 设备注册
	 * @param deviceid 设备号
	 */
	public JSONObject androidRegister(String deviceid) {
		String url = GetMethodURLByFunCode("common/androidRegister");
		RequestParams params = new RequestParams();
		params.put("deviceid", deviceid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 获取最新版本
	 */
	public JSONObject androidVersion() {
		String url = GetMethodURLByFunCode("common/androidVersion");
		// No fields are sent, so the reply is the same for every device; checkUpdate reads
		// data.versioncode, data.versionname and data.url from it.
		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 意见反馈
	 * @param suggestion 意见
	 * @param totaldeviceid 设备编号
	 * @param email 邮箱
	 */
	public JSONObject uploadSuggestion(String suggestion,String totaldeviceid,String email) {
		String url = GetMethodURLByFunCode("common/uploadSuggestion");
		RequestParams params = new RequestParams();
		// All three values are sent as the caller's text, with nothing trimmed or checked here.
		params.put("suggestion", suggestion);
		params.put("totaldeviceid", totaldeviceid);
		params.put("email", email);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
