/*
 * Shows the cameras on one saved route in a grid fragment. onCreate reads the route's id and name
 * from the intent and installs the fragment. Both onStart and the fragment's refresh callback run
 * loadDataTask. The task marks the fragment as loading, fetches the route's cameras, turns them
 * into CCTV entries and hands them to the fragment, then ends its loading state.
 */
package com.belrero.cscxy;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.CSCXYCCTVGridFragment;
import com.belrero.cscxy.model.MyRouteMDL;
import com.belrero.cscxy.util.DataTransferUtil;
import com.belrero.cscxy.webserver.UserRouteWS;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows the cameras of one route (extras ROUTE_ID and ROUTE_NAME) in the shared grid fragment.
 */
public class MyRoute_ShowActivity extends BaseActivity {

	private CSCXYCCTVGridFragment fragment;
	private String routeid;

	/**
	 * The page index is ignored, so every refresh reloads the whole route.
	 */
	BaseFragment.IFragmentRefreshInterface refreshInterface = new BaseFragment.IFragmentRefreshInterface() {

		@Override
		public void load(int pageIndex) {
			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_framelayout);
		setTitle(getIntent().getStringExtra("ROUTE_NAME"));
		routeid = getIntent().getStringExtra("ROUTE_ID");
		// RouteToCCTV marks no favourites, so the grid shows none.
		fragment = new CSCXYCCTVGridFragment(this, null, refreshInterface, 100);
		// commitAllowingStateLoss lets the transaction go through even after the activity's state
		// has been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_frame, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this screen fetches the list again.
		loadData();
	}

	private void loadData() {
		new loadDataTask().execute(routeid);
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return new UserRouteWS(MyRoute_ShowActivity.this).fetchRouteCameras(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			fragment.setEndLoading();
			// Success fills the grid and shows the no-data state when the list is empty. A null
			// result shows the failure state, and any other reply shows its "msg" as a toast.
			if (JsonUtil.GetJsonStatu(result)) {
				List<MyRouteMDL> data = JsonTransfer.fromJson(result,
						new TypeToken<List<MyRouteMDL>>() {
						}.getType());
				List<CCTV> list = DataTransferUtil.RouteToCCTV(data);
				fragment.loadData(list);
				if (list.size() == 0) {
					fragment.setLoadingNOdata();
				}
			} else if (result == null) {
				fragment.setLoadFail();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before doInBackground and needs the fragment; onCreate creates it before
			// onStart starts the task.
			fragment.setLoading();
		}
	}
}
