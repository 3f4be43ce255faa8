/*
 * Sends three kinds of user reports to the server as form posts and returns the parsed JSON reply.
 * Each method gets its endpoint from the inherited GetMethodURLByFunCode, fills a RequestParams
 * with the same seven base fields plus any extras, and posts it with a new SyncHttpClient. The
 * methods share no state, so they can be called in any order.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * (1)拥堵上报接口
 * （2）设备故障上报接口
 * （3）交通事故上报接口
 */
public class UserUploadWS extends CXYBaseWS {

	public UserUploadWS(Context context) {
		super(context);
	}

	/**
	 * 拥堵上报
	 * @param totaldeviceid 设备编号
	 * @param eventsubtype 事件类型编号
	 * @param occplace
	 * @param imagedata 照片
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param remark
	 */
	public JSONObject uploadCongestionReport(String totaldeviceid,String eventsubtype,
			String occplace,String imagedata,String longitude,String latitude,String remark) {
		// The function code is a relative path, and the base class turns it into the full URL.
		String url = GetMethodURLByFunCode("userupload/uploadCongestionReport");

		RequestParams params = new RequestParams();
		// The keys are the form field names the endpoint reads, so renaming one changes what the
		// server receives. Values are passed through unchanged, and the image data is sent as a
		// string like the other fields.
		params.put("totaldeviceid", totaldeviceid);
		params.put("eventsubtype",eventsubtype);
		params.put("occplace",occplace);
		params.put("imagedata",imagedata);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("remark", remark);
		
		// A new client is made for each call, and the JSONObject from postToJson is returned as
		// is, with no check here for null or an error body.
		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
	
	/**
	 * 	设备故障上报
	 * @param totaldeviceid
	 * @param eventsubtype
	 * @param occplace
	 * @param imagedata
	 * @param longitude
	 * @param latitude
	 * @param code 设备编码
	 * @param remark
	 */
	public JSONObject uploadDeviceError(String totaldeviceid,String eventsubtype,
			String occplace,String imagedata,String longitude,String latitude,
			String code,String remark) {
		String url = GetMethodURLByFunCode("userupload/uploadDeviceError");
		RequestParams params = new RequestParams();
		params.put("totaldeviceid", totaldeviceid);
		params.put("eventsubtype",eventsubtype);
		params.put("occplace",occplace);
		params.put("imagedata",imagedata);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		// code is the only field that sets this request apart from a congestion report.
		params.put("code", code);
		params.put("remark", remark);
		
		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;

	}
	
	/**
	 * 上报交通事故
	 * @param totaldeviceid
	 * @param eventsubtype
	 * @param occplace
	 * @param imagedata
	 * @param longitude
	 * @param latitude
	 * @param code
	 * @param phone
	 * @param remark
	 */
	public JSONObject uploadTrafficCrash(String totaldeviceid,String eventsubtype,
			String occplace,String imagedata,String longitude,String latitude,
			String code,String phone,String remark) {
		String url = GetMethodURLByFunCode("userupload/uploadTrafficCrash");
		RequestParams params = new RequestParams();
		params.put("totaldeviceid", totaldeviceid);
		params.put("eventsubtype",eventsubtype);
		params.put("occplace",occplace);
		params.put("imagedata",imagedata);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("code", code);
		// phone is added on top of the device-error fields, and the other eight keys match
		// uploadDeviceError.
		params.put("phone", phone);
		params.put("remark", remark);
		
		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
