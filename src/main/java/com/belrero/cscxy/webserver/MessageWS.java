/*
 * Every list method goes through fetch, which builds the address from the code and posts an
 * optional page field. The overloads without a page send no page field at all. The paged ones pass
 * the page text through unchanged, so the first page is "1". fetchNewsContentByID is the only call
 * that builds its own request.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.net.RequestParams;
import com.belrero.net.SyncHttpClient;

import org.json.JSONObject;

/**
 * 交通新闻、交通事故、通知通告、整点播报接口
 */
public class MessageWS extends CXYBaseWS {

	public MessageWS(Context context) {
		super(context);
	}

	/**
	 * 交通新闻
	 * @param page 页码，从1开始
	 */
	public JSONObject fetchNews(String page) {
		return fetch("message/fetchNews", page);
	}

	/**
	 * 新闻内容
	 * @param newsid 新闻编号
	 */
	public JSONObject fetchNewsContentByID(String newsid) {
		String url = GetMethodURLByFunCode("message/fetchNewsContentByID");
		// The id is sent as text, exactly as given.
		RequestParams params = new RequestParams();
		params.put("newsid", newsid);

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}

	/**
	 * 交通事故，全部
	 */
	public JSONObject fetchEvents() {
		return fetch("message/fetchEvents", null);
	}

	/**
	 * 交通事故
	 * @param page 页码，从1开始
	 */
	public JSONObject fetchEvents(String page) {
		return fetch("message/fetchEvents", page);
	}

	/**
	 * 通知通告，全部
	 */
	public JSONObject fetchTraffPlan() {
		return fetch("message/fetchTraffPlan", null);
	}

	/**
	 * 通知通告
	 * @param page 页码，从1开始
	 */
	public JSONObject fetchTraffPlan(String page) {
		return fetch("message/fetchTraffPlan", page);
	}

	/**
	 * 整点播报
	 * @param page 页码，从1开始
	 */
	public JSONObject fetchRealTraff(String page) {
		return fetch("message/fetchRealTraff", page);
	}

	/**
	 * 一页消息；page为null时取全部
	 */
	private JSONObject fetch(String funCode, String page) {
		String url = GetMethodURLByFunCode(funCode);
		RequestParams params = new RequestParams();
		// A null page drops the field entirely, while an empty string would still be sent as an
		// empty page field.
		if (page != null) {
			params.put("page", page);
		}

		SyncHttpClient httpClient = new SyncHttpClient();
		JSONObject jsonObject = httpClient.postToJson(url,params);
		return jsonObject;
	}
}
