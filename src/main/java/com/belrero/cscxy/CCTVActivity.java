/*
 * Shows a road list whose first row is a fixed nearby-cameras entry, plus a camera grid fragment
 * that displays the selected row's results. init seeds dataMaps with the nearby row, attaches the
 * fragment, takes coordinates from MainActivity when its lon is nonzero, and starts LoadRaodTask.
 * That task appends the roads from the server and calls loadCCTV. loadCCTV runs LoadNearCCTVTask
 * for row 0 and LoadRaodCCTVTask for any other row, so both row taps and the fragment's refresh
 * callback end in one of those two tasks.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.adapter.CCTVRoadAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.fragments.CSCXYCCTVGridFragment;
import com.belrero.cscxy.model.Vms;
import com.belrero.cscxy.util.DataTransferUtil;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTVActivity extends BaseActivity {
	private CSCXYCCTVGridFragment fragment;
	private ListView lvRoads;
	/**
	 * Rows shared by the adapter and the tasks, each a map with keys name, num and pic; pic "1"
	 * marks the selected row, and index 0 is always the nearby entry added in init.
	 */
	private List<Map<String, String>> dataMaps = new ArrayList<Map<String, String>>();
	private CCTVRoadAdapter adapter;
	private LoadNearCCTVTask nearCctvTask;
	private LoadRaodCCTVTask task;
	/**
	 * Default coordinates sent to fetchAroundCameraTwelveNew; init replaces them only when
	 * MainActivity.lon is nonzero.
	 */
	private String lat = "28.233848", lon = "112.945433";
	/**
	 * Index of the selected row in dataMaps; loadCCTV branches on it, and LoadRaodCCTVTask reads
	 * it in doInBackground.
	 */
	private int current = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_cctv);
		init();
	}

	private void init() {
		setTitle("路况实景");
		setRightBtn("", R.drawable.btn_mycollect_selector);
		lvRoads = (ListView) findViewById(R.id.lvRoads);
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "附近快拍");
		map.put("num", "12");
		// The nearby row starts selected, matching current = 0, so the first load after the road
		// list arrives fetches nearby cameras.
		map.put("pic", "1");
		dataMaps.add(map);
		adapter = new CCTVRoadAdapter(CCTVActivity.this, dataMaps);
		lvRoads.setAdapter(adapter);
		lvRoads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (dataMaps != null) {
					current = position;
					// current is set before loadCCTV so the right task is chosen; the pic flags
					// are then rewritten so only the tapped row holds "1", and the adapter is
					// notified once after the loop.
					loadCCTV();
					for (int i = 0; i < dataMaps.size(); i++) {
						Map<String, String> map = dataMaps.get(i);
						if (i == position) {
							map.put("pic", "1");
						} else {
							map.put("pic", "0");
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Passing fragmentRefreshInterface makes the fragment's own refresh requests go back to
		// loadCCTV.
		fragment = new CSCXYCCTVGridFragment(this, null, fragmentRefreshInterface, 102);
		getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
		// A lon of 0 counts as no known location; both values are then converted to strings by
		// concatenation.
		if (MainActivity.lon != 0) {
			lon = MainActivity.lon + "";
			lat = MainActivity.lat + "";
		}
		// Road rows arrive asynchronously; until then the list holds only the nearby row and no
		// camera load has started.
		new LoadRaodTask().execute("");
	}

	@Override
	protected void onRightClick(View v) {
		openActivity(LikeCCTVActivity.class);
	}

	private void loadCCTV() {
		// the first list entry is the nearby-cameras item
		if (current == 0) {
			// Only a running task of the same kind is cancelled; cancel(true) makes AsyncTask call
			// onCancelled instead of onPostExecute, so the stale result is not shown in the
			// fragment.
			if(nearCctvTask != null && nearCctvTask.getStatus() == AsyncTask.Status.RUNNING){
				nearCctvTask.cancel(true);
			}
			nearCctvTask = new LoadNearCCTVTask();
			nearCctvTask.execute("");
		} else {
			if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			task = new LoadRaodCCTVTask();
			task.execute("");
		}
	}

	/**
	 * The page index is ignored; every refresh reloads the whole result for the current row.
	 */
	BaseFragment.IFragmentRefreshInterface fragmentRefreshInterface = new BaseFragment.IFragmentRefreshInterface() {
		@Override
		public void load(int pageIndex) {
			loadCCTV();
		}
	};

	class LoadNearCCTVTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return new PoiWS(CCTVActivity.this).fetchAroundCameraTwelveNew(lat,
					lon);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fragment.setEndLoading();
			// There are three outcomes: a success status converts the Vms list to CCTV items for
			// the fragment, a null result shows the fragment's fail state, and any other reply
			// toasts the server's msg field.
			if (JsonUtil.GetJsonStatu(result)) {
				List<Vms> data = JsonTransfer.fromJson(result,
						new TypeToken<List<Vms>>() {
						}.getType());
				List<CCTV> list = DataTransferUtil.VmsToCCTV(data);
				fragment.loadData(list);
				// loadData runs first even for an empty list, and the no-data state is then shown
				// on top of it.
				if (list == null || list.size() == 0) {
					fragment.setLoadingNOdata();
				}
			} else if (result == null) {
				fragment.setLoadFail();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			fragment.setLoading();
			super.onPreExecute();
		}
	}

	class LoadRaodCCTVTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			// The selected row's name is sent as the road name, together with the device UID from
			// CommonMethod.
			Map<String, String> map = dataMaps.get(current);
			String totaldeviceid = CommonMethod.getAppSysDeviceUID(CCTVActivity.this);
			return new PoiWS(CCTVActivity.this).fetchCameraByRoadNameWithLike(JsonUtil.GetString(map, "name"), totaldeviceid);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fragment.setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				List<Vms> data = JsonTransfer.fromJson(result, new TypeToken<List<Vms>>(){}.getType());
				List<CCTV> list = DataTransferUtil.VmsToCCTV(data);
				fragment.loadData(list);
			} else if(result == null) {
				DialogHelper.showTost(CCTVActivity.this, "请求超时，请重试");
			} else {
				DialogHelper.showTost(CCTVActivity.this, JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			fragment.setLoading();
			super.onPreExecute();
		}
	}

	class LoadRaodTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return new PoiWS(CCTVActivity.this).fetchCameraRoads();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// This closes the progress dialog opened in onPreExecute before any branch runs, so it
			// is dismissed on success and on failure.
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					// Each element of data becomes a row built from roadname and cameranum, with
					// pic "0", appended after the nearby row.
					JSONArray roadArray = result.getJSONArray("data");
					for (int i = 0; i < roadArray.length(); i++) {
						JSONObject object = roadArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", JsonUtil.GetString(object, "roadname"));
						map.put("num", JsonUtil.GetString(object, "cameranum"));
						map.put("pic", "0");
						dataMaps.add(map);
					}
					adapter.notifyDataSetChanged();
					// current is still 0 here unless a row was tapped, so the first camera load
					// normally fetches nearby cameras.
					loadCCTV();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result == null) {
				showShortToast("加载超时，请重试");
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在加载道路");
			super.onPreExecute();
		}
	}
}
