/*
 * Shows the traffic guidance boards this device has marked as liked, reusing the camera grid
 * fragment by converting each Vms board record to a CCTV item. onStart and the fragment's refresh
 * callback both start a fresh loadDataTask, so the list reloads whenever the screen becomes
 * visible. The task sets the loading state, calls fetchBoardLiked with the device UID in the
 * background, and on return either fills the grid, shows no-data, shows failure, or toasts the
 * server message.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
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

import java.util.List;

import org.json.JSONObject;

public class LikeVmsActivity extends BaseActivity {

	private CSCXYCCTVGridFragment fragment;
	private PoiWS ws;
	private loadDataTask task;

	BaseFragment.IFragmentRefreshInterface refreshInterface = new BaseFragment.IFragmentRefreshInterface() {

		@Override
		public void load(int pageIndex) {
			// The requested page index is not used; each refresh fetches the full list.
			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_framelayout);
		init();
	}

	private void init() {
		setTitle("交通诱导板收藏");
		ws = new PoiWS(this);
		fragment = new CSCXYCCTVGridFragment(this, null, refreshInterface, 101);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_frame, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadData();
	}

	private void loadData() {
		task = new loadDataTask();
		task.execute("");
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			String totaldeviceid = CommonMethod.getAppSysDeviceUID(LikeVmsActivity.this);
			return ws.fetchBoardLiked(totaldeviceid);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Cleared first so the loading indicator ends on success, empty and failure alike.
			fragment.setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				List<Vms> data = JsonTransfer.fromJson(result,
						new TypeToken<List<Vms>>() {
						}.getType());
				List<CCTV> list = DataTransferUtil.VmsToCCTV(data);
				fragment.loadData(list);
				// An empty or null list still goes to the fragment before the no-data state is
				// set.
				if (list == null || list.size() == 0)
					fragment.setLoadingNOdata();
			} else {
				// No response gives the failure state; a failing status with a body toasts its
				// "msg" text.
				if (result == null)
					fragment.setLoadFail();
				else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fragment.setLoading();
		}

	}
}
