/*
 * Shows quick-pay points from PoiWS.fetchKuaipei in a pull-to-refresh list. onResume starts
 * loadDataTask until one load succeeds. The parsed QuickPayPoint items then replace the contents
 * of list, which the adapter shares, and a failed load shows the response's "msg" as a toast.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.R;
import com.belrero.cscxy.adapter.QuickPayAdapter;
import com.belrero.cscxy.model.QuickPayPoint;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuickPayFragment extends BaseFragment {

	private PullToRefreshListView prlvbase;
	private List<QuickPayPoint> list;
	private QuickPayAdapter adapter;
	private PoiWS ws;
	/**
	 * loadonce stays true until a load succeeds, so onResume keeps retrying after failures.
	 */
	private boolean loadonce=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v=setBaseContentLayout(R.layout.base_pulltolistview);
		initWidget(v);
	}

	private void initWidget(View v) {
		prlvbase=(PullToRefreshListView) v.findViewById(R.id.prlvbase);
		list=new ArrayList<QuickPayPoint>();
		adapter=new QuickPayAdapter(getActivity(), list);
		prlvbase.setAdapter(adapter);
		ws=new PoiWS(getActivity());
	}
	
	private loadDataTask task;

	@Override
	public void onResume() {
		super.onResume();
		if(loadonce){
			loadOnce();
		}	
	}
	
	private void loadOnce(){
		// A running earlier load is cancelled so only the newest task updates the list. The ""
		// argument is not read by doInBackground.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new loadDataTask();
		task.execute("");
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchKuaipei();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				loadonce=false;
				List<QuickPayPoint> points = JsonTransfer.fromJson(result, new TypeToken<List<QuickPayPoint>>() {}.getType());
				// Clearing and refilling the same list object the adapter holds lets
				// notifyDataSetChanged show the new points without duplicating rows from an
				// earlier load.
				list.clear();
				list.addAll(points);
				// The footer view is hidden only after a successful load.
				prlvbase.hideFootView();
				adapter.notifyDataSetChanged();
			} else {
				DialogHelper.showTost(getActivity(), JsonUtil.GetString(result, "msg"));
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			// setLoading here pairs with setEndLoading at the start of onPostExecute, which runs
			// whether or not the load succeeds.
			setLoading();
		}
	}

}
