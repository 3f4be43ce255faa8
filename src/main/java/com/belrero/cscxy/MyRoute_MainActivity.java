/*
 * Lists the user's saved routes beside one fixed route and opens them. loadData first fills
 * lvMyRoute with six placeholders and lvSetting with the fixed entry. Each onResume runs
 * LoadDataTask, which fetches route names for the device UID, rewrites the shared list in place,
 * pads it back to six entries and keeps the raw JSON array. The click listener reads that array: a
 * row backed by a route opens MyRoute_ShowActivity with its id and name, and the other rows open
 * MyRoute_Step1Activity.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belrero.cscxy.adapter.MyRouteSettingAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.webserver.UserRouteWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRoute_MainActivity extends BaseActivity {
	private ListView lvMyRoute, lvSetting;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list, list2;
	private MyRouteSettingAdapter settingAdapter;
	/**
	 * Last successful data array from LoadDataTask; it is null until one arrives, which the click
	 * handler checks for.
	 */
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_myroute_main);
		init();
	}

	private void init() {
		setTitle("我的路线");
		lvMyRoute = (ListView) findViewById(R.id.lvMyRoute);
		lvSetting = (ListView) findViewById(R.id.lvSetting);

		lvSetting.setOnItemClickListener(clickListener);
		lvMyRoute.setOnItemClickListener(clickListener);

		loadData();

	}

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The setting list holds a single fixed entry, so any row there opens route 1 with a
			// hard-coded name.
			if (parent.getId() == R.id.lvSetting) {
				Bundle bundle = new Bundle();
				bundle.putString("ROUTE_ID", "1");
				bundle.putString("ROUTE_NAME", "东方新城-辉煌国际新城");
				openActivity(MyRoute_ShowActivity.class, bundle);
			} else {
				if (array == null) {
					showShortToast("获取数据失败，请检查网络");
					return;
				}
				// Rows at or past the array length are padding placeholders, so tapping one starts
				// route creation instead.
				if (array.length() > position) {

					JSONObject object = array.optJSONObject(position);
					Bundle bundle = new Bundle();
					bundle.putString("ROUTE_ID",
							JsonUtil.GetString(object, "routeid"));
					bundle.putString("ROUTE_NAME",
							JsonUtil.GetString(object, "routename"));
					openActivity(MyRoute_ShowActivity.class, bundle);
				} else {
					openActivity(MyRoute_Step1Activity.class);
				}
			}

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		new LoadDataTask().execute("");

	}

	/**
	 * Placeholders appear at once so the list is not empty while the first fetch runs; the adapter
	 * keeps a reference to list, which the task later clears and refills.
	 */
	private void loadData() {
		list = new ArrayList<Map<String, String>>();
		Map<String, String> map;

		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    01");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    02");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    03");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    04");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    05");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("name", "创建我的路线    06");
		list.add(map);

		adapter = new SimpleAdapter(this, list, R.layout.item_myroute,
				new String[] { "name" }, new int[] { R.id.tvContent });
		lvMyRoute.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		list2 = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		map.put("name", "东方新城－辉煌国际新城");
		map.put("is", "0");
		list2.add(map);
		settingAdapter = new MyRouteSettingAdapter(this, list2,
				R.layout.item_myroute, new String[] { "name" },
				new int[] { R.id.tvContent });
		lvSetting.setAdapter(settingAdapter);
		settingAdapter.notifyDataSetChanged();
	}

	class LoadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			UserRouteWS ws = new UserRouteWS(MyRoute_MainActivity.this);
			return ws
					.fetchRouteNames(CommonMethod
							.getAppSysDeviceUID(MyRoute_MainActivity.this));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					array = result.getJSONArray("data");
					// Cleared in place rather than replaced, because the adapter holds this same
					// list object and a new list would never reach it.
					list.clear();
					Map<String, String> map;
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						map = new HashMap<String, String>();
						map.put("name",
								JsonUtil.GetString(object, "routename"));
						list.add(map);

					}

					// 不足六条时用“创建我的路线”占位补齐
					if (array.length() < 6) {
						// Example: with 2 routes the loop runs 4 times, adding placeholders
						// numbered 03, 04, 05 and 06; with 6 or more routes none are added.
						for (int i = 0; i < (6 - array.length()); i++) {
							map = new HashMap<String, String>();
							map.put("name", "创建我的路线    0"
									+ (array.length() + i + 1));
							list.add(map);
						}
					}

					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// On failure the old rows and the old array are kept, and only the server's
				// message is toasted.
				showShortToast(JsonUtil.GetString(result, "msg"));
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown before the request, and closed at the start of onPostExecute on both success
			// and failure.
			showIOSProgressDialog("正在加载我的路线");
			super.onPreExecute();
		}

	}
}
