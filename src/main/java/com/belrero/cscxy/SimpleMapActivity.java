/*
 * Shows a grid of items built from simple map images fetched from the server. onCreate installs a
 * CCTV grid fragment, and both onStart and the fragment's refresh callback run a background task.
 * The task calls the web service, converts the returned SimpleMap records into CCTV entries and
 * hands them to the fragment. The fragment is told when loading starts, ends, finds no data or
 * fails, so it must exist before any task runs.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.CSCXYCCTVGridFragment;
import com.belrero.cscxy.model.SimpleMap;
import com.belrero.cscxy.util.DataTransferUtil;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SimpleMapActivity extends BaseActivity {
	private CSCXYCCTVGridFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_framelayout);
		init();
	}

	private void init() {
		setTitle("路况简图");
		ws = new PoiWS(this);
		fragment = new CSCXYCCTVGridFragment(this, null,
				refreshInterface, 100);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_frame, fragment).commitAllowingStateLoss();
	}

	/**
	 * The page index passed by the fragment is ignored; every refresh reloads the full list.
	 */
	BaseFragment.IFragmentRefreshInterface refreshInterface = new BaseFragment.IFragmentRefreshInterface() {
		
		@Override
		public void load(int pageIndex) {
			loadData();
		}
	};
	private PoiWS ws;
	private loadDataTask task;

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}
	
	/**
	 * Each call builds a new task and replaces the field; the string argument is not read by
	 * doInBackground.
	 */
	private void loadData() {
		task = new loadDataTask();
		task.execute("");
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchAllSimpleImage();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The end of loading is signalled before the status check, so the fragment leaves its
			// loading state on success and failure alike.
			fragment.setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				List<SimpleMap> data = JsonTransfer.fromJson(result,
						new TypeToken<List<SimpleMap>>() {}.getType());
				List<CCTV> list = DataTransferUtil.SimpleMapToCCTV(data);
				// The list goes to the fragment even when empty, and the no-data state is set
				// afterwards.
				fragment.loadData(list);
				if (list == null || list.size() == 0) {
					//无数据
					fragment.setLoadingNOdata();
				}
			} else {
				// A null result is shown as a load failure; a non-null result with a failed status
				// shows the server's "msg" field as a toast instead.
				if (result == null) {
					//加载失败
					fragment.setLoadFail();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//加载开始
			fragment.setLoading();
		}

	}

}
