/*
 * Lists the points returned by PoiWS.fetchCgs and opens GenalMapActivity for a tapped row, marked
 * with MarkerType.M007. The background task fills data, the list that ServicePointAdapter shows,
 * and the item listener reads that same list by position, so rows and entries stay aligned.
 * Loading starts in onResume and repeats on every resume until one reply reports success.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.GenalMapActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.adapter.ServicePointAdapter;
import com.belrero.cscxy.common.MarkerType;
import com.belrero.cscxy.model.QuickPayPoint;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车管所
 */
public class DMVFragment extends BaseFragment {

	private PoiWS ws;
	private ListView lvRoad;
	private List<Map<String, String>> list;
	private ServicePointAdapter adapter;
	/**
	 * Shared by the adapter and the click handler. The task refills it in place so that both keep
	 * the same reference.
	 */
	private List<QuickPayPoint> data;
	private boolean loadonce = true;

	private loadDataTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lvRoad = (ListView) setBaseContentLayout(R.layout.base_listview)
				.findViewById(R.id.lvRoad);
		ws = new PoiWS(getActivity());
		list = new ArrayList<Map<String, String>>();
		data = new ArrayList<QuickPayPoint>();
		adapter = new ServicePointAdapter(getActivity(), data,
				MarkerType.M007);
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used directly as an index into data, the list the adapter renders.
				QuickPayPoint payPoint = data.get(position);
				Bundle bundle = new Bundle();
				// Coordinates, name, address and phone go as strings under these keys. maker
				// carries M007's value, so the map uses the same marker type as the list.
				bundle.putString("lat", payPoint.getLatitude());
				bundle.putString("lon", payPoint.getLongitude());
				bundle.putString("name", payPoint.getName());
				bundle.putString("address", payPoint.getAddress());
				bundle.putString("phone", payPoint.getPhone());
				bundle.putString("maker", MarkerType.M007.getValue());
				ActivityUtil.openActivity(getActivity(),
						GenalMapActivity.class, bundle);
			}
		});
	}

	private void loadData() {
		// A load that is still running is cancelled before a new one starts. A task object can run
		// only once, so a new one is made each time.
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
			return ws.fetchCgs();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				// Set only on success, so a failed reply leaves it true and the next onResume
				// tries again.
				loadonce = false;
				List<QuickPayPoint> qList = JsonTransfer
						.fromJson(
								result,
								new TypeToken<List<QuickPayPoint>>() {
								}.getType());
				// Replacing the contents instead of the list object keeps the adapter and the
				// click handler on the same instance.
				data.clear();
				data.addAll(qList);
				adapter.notifyDataSetChanged();
			} else {
				// On failure the msg field of the reply is shown as a toast.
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
