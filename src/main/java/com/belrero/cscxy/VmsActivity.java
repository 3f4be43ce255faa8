/*
 * Lists roads from the web service and loads the guidance boards of the selected road into a grid
 * fragment. LoadRoadTask fills dataMaps with every road and searchMaps, the list the adapter
 * shows, and then calls loadVms. Row clicks and the fragment's refresh callback also go through
 * loadVms. loadVms starts a LoadVmsTask for the road at index current in searchMaps, after
 * cancelling any such task still running.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.adapter.VmsRoadAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.fragments.CSCXYCCTVGridFragment;
import com.belrero.cscxy.model.Vms;
import com.belrero.cscxy.util.DataTransferUtil;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 交通诱导板信息显示类
 */
public class VmsActivity extends BaseActivity {

	private EditText etSearch;
	private PopupWindow window;
	private ListView lvRoad;
	/**
	 * Both lists hold the same map instances, so setting "pic" on a row through searchMaps also
	 * changes it in dataMaps.
	 */
	private List<Map<String, String>> dataMaps, searchMaps;
	private VmsRoadAdapter adapter;
	/**
	 * Index into searchMaps, not dataMaps; 0 matches the first road, which LoadRoadTask marks as
	 * selected.
	 */
	private int current = 0;

	private LoadVmsTask vmsTask;

	private CSCXYCCTVGridFragment fragment;
	private PoiWS ws;

	private ImageView ivsearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_cctv);
		init();
	}

	private void init() {
		setTitle("交通诱导板");
		setRightBtn("", R.drawable.btn_mycollect_selector);
		dataMaps = new ArrayList<Map<String, String>>();
		searchMaps = new ArrayList<Map<String, String>>();
		// The adapter reads searchMaps itself, so the code changes that list in place and calls
		// notifyDataSetChanged rather than assigning a new list.
		adapter = new VmsRoadAdapter(this, searchMaps);
		ws = new PoiWS(this);

		fragment = new CSCXYCCTVGridFragment(this, null,
				fragmentRefreshInterface, 101);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.flContainer, fragment).commitAllowingStateLoss();
		lvRoad = (ListView) findViewById(R.id.lvRoads);
		
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current = position;
				if (searchMaps != null) {
					// Every row gets "pic" rewritten, "1" for the clicked position and "0" for the
					// rest; clicking the third of four rows gives 0, 0, 1, 0.
					for (int i = 0; i < searchMaps.size(); i++) {
						Map<String, String> map = searchMaps.get(i);
						if (i == current) {
							map.put("pic", "1");
						} else {
							map.put("pic", "0");
						}
					}
					adapter.notifyDataSetChanged();
				}
				loadVms();
			}
		});

		loadRoads();
	}

	@Override
	protected void onRightClick(View btn_right) {
		openActivity(LikeVmsActivity.class);
	}

	/**
	 * Field initializers run before onCreate, so this callback is already set when init hands it
	 * to the fragment; pageIndex is ignored and the current road is reloaded.
	 */
	BaseFragment.IFragmentRefreshInterface fragmentRefreshInterface = new BaseFragment.IFragmentRefreshInterface() {

		@Override
		public void load(int pageIndex) {
			loadVms();
		}
	};

	/**
	 * A road matches when either string contains the other: key "Main" finds "Main St", and key
	 * "Main St North" also finds "Main St". An empty key matches every road, and a key that
	 * matches none refills the list with all roads.
	 */
	private void search() {
		String key = etSearch.getText().toString();
		searchMaps.clear();
		for (int i = 0; i < dataMaps.size(); i++) {
			Map<String, String> dataMap = dataMaps.get(i);
			String road = JsonUtil.GetString(dataMap, "roadname");
			if (road.contains(key) || key.contains(road)) {
				searchMaps.add(dataMap);
			}
		}
		if (searchMaps.size() == 0) {
			for (int i = 0; i < dataMaps.size(); i++) {
				Map<String, String> dataMap = dataMaps.get(i);
				searchMaps.add(dataMap);
			}
		}
		adapter.notifyDataSetChanged();
		window.showAsDropDown(etSearch);
	}

	private void loadVms() {
		if (searchMaps != null && searchMaps.size() > current) {
			Map<String, String> map = searchMaps.get(current);
			if (vmsTask != null
					&& vmsTask.getStatus() == AsyncTask.Status.RUNNING) {
				// A cancelled AsyncTask does not reach onPostExecute, so a late reply for the
				// previous road cannot replace the new road's boards.
				vmsTask.cancel(true);
			}
			vmsTask = new LoadVmsTask();
			vmsTask.execute(JsonUtil.GetString(map, "roadname"));
		}
	}

	class LoadVmsTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			String totaldeviceid = CommonMethod
					.getAppSysDeviceUID(VmsActivity.this);
			return ws.fetchBoardByRoadWithLike(params[0], totaldeviceid);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fragment.setEndLoading();
			super.onPostExecute(result);
			if (JsonUtil.GetJsonStatu(result)) {
				// The JSON becomes Vms objects and then CCTV entries, the type the grid fragment
				// displays.
				List<Vms> vmsList = JsonTransfer.fromJson(result,
						new TypeToken<List<Vms>>() {
						}.getType());
				List<CCTV> cctvList = DataTransferUtil.VmsToCCTV(vmsList);
				fragment.loadData(cctvList);
				if (cctvList == null || cctvList.size() == 0) {
					fragment.setLoadingNOdata();
				}
			} else {
				// A null result means no reply and shows the failure state; any other rejected
				// reply shows the server's msg text as a toast.
				if (result == null) {
					fragment.setLoadFail();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			fragment.setLoading();
			super.onPreExecute();
		}

	};

	private void loadRoads() {
		new LoadRoadTask().execute("");
	}

	class LoadRoadTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchBoardRoads();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeIOSProgressDialog();
			if (JsonUtil.GetJsonStatu(result)) {
				JSONArray roadArray;
				try {
					roadArray = result.getJSONArray("data");
					for (int i = 0; i < roadArray.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject object = roadArray.optJSONObject(i);
						// The shown name is the road name plus the board count in brackets, so
						// "Main St" with boardnum "3" becomes "Main St(3)"; roadname is kept bare
						// for queries and search.
						map.put("name", JsonUtil.GetString(object, "roadname")
								+ "(" + JsonUtil.GetString(object, "boardnum")
								+ ")");
						if (i == 0) {
							map.put("pic", "1");
						} else {
							map.put("pic", "0");
						}
						map.put("roadname",
								JsonUtil.GetString(object, "roadname"));
						dataMaps.add(map);
						searchMaps.add(map);
					}
					adapter.notifyDataSetChanged();
					// Boards for the first road load once the list is ready, because current is
					// still 0.
					loadVms();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				if (result == null) {
					showShortToast("请求超时，请重试");
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showIOSProgressDialog("正在加载道路");
			super.onPreExecute();
		}
	}

}
