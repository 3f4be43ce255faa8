/*
 * Loads names from PoiWS.fetchDadui into a list of single-key maps shown by
 * TrafficPoliceParkAdapter. Tapping a row opens DetachmentActivity with that row's name. The task
 * reads the data array from the reply, builds one map per element under "name" and appends it to
 * the shared list. Loading starts in onResume and repeats until a reply succeeds.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.cscxy.DetachmentActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.adapter.TrafficPoliceParkAdapter;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大队
 */
public class DetachmentFragment extends BaseFragment {

	private PoiWS ws;
	private ListView lvRoad;
	/**
	 * Each entry holds one key, name. The adapter and the click handler both read this list by
	 * position.
	 */
	private List<Map<String, String>> list;
	private TrafficPoliceParkAdapter adapter;
	private boolean loadonce = true;

	private loadDataTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvRoad = (ListView) setBaseContentLayout(R.layout.base_listview)
				.findViewById(R.id.lvRoad);
		ws = new PoiWS(getActivity());
		list = new ArrayList<Map<String, String>>();
		adapter = new TrafficPoliceParkAdapter(getActivity(), list);
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = list.get(position);
				Bundle bundle = new Bundle();
				// Only the name is put in the bundle; the activity gets nothing else from this
				// row.
				bundle.putString("name", map.get("name"));
				ActivityUtil.openActivity(getActivity(),
						DetachmentActivity.class, bundle);
			}
		});
	}

	private void loadData() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new loadDataTask();
		task.execute("");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadonce) {
			loadData();
		}
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchDadui();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				loadonce = false;
				try {
					// Rows are appended, never cleared here. After the first success loadonce
					// stops further loads, so one fragment instance doesn't add the same rows
					// twice.
					JSONArray array = result.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", JsonUtil.GetString(object, "name"));
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DialogHelper.showTost(getActivity(),
						JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

	}
}
