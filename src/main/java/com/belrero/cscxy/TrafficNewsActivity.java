/*
 * Shows a traffic news item in a WebView with JavaScript enabled, loading the "newsid" extra
 * directly as a page when it is an http or https URL. A background task can instead fetch news
 * content by ID and render the returned HTML, with a progress dialog opened before the request and
 * closed after it.
 */
package com.belrero.cscxy;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.webserver.MessageWS;
import com.belrero.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficNewsActivity extends BaseActivity {

	private WebView wv;
	String fileNameString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficnews);
		init();
	}

	private void init() {
		setTitle("交通新闻");
		String newsidString = getIntent().getStringExtra("newsid");
		wv = (WebView) findViewById(R.id.webtrafficnews);
		wv.getSettings().setJavaScriptEnabled(true);
		// Any other value, including null, leaves the WebView empty.
		if (isWebUrl(newsidString)) {
			wv.loadUrl(newsidString);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		// The scheme compare ignores case, so an upper-case "HTTPS" still passes; a string with no
		// scheme yields null, which matches neither.
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}

	private void loadData(String id) {
		new loadDataTask().execute(id);
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			Log.i("paramsparams", params[0]);
			MessageWS ws = new MessageWS(TrafficNewsActivity.this);
			return ws.fetchNewsContentByID(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					// Expects "data" to be an array whose first object holds "newscontent"; a
					// missing key or array throws JSONException, which is only printed and leaves
					// the page unchanged.
					String content = (String) result.getJSONArray("data")
							.getJSONObject(0).get("newscontent");
					wv.loadDataWithBaseURL("about:blank", content,
							"text/html", "utf-8", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (result == null) {
					showLongToast("连接超时，请重试");
				} else {
					showLongToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在查询...");
			super.onPreExecute();
		}

	}

}
