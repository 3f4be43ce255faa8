/*
 * Shows TPGroup entries from PoiWS.fetchDadui in a pull-to-refresh list. Each onResume starts
 * loadDataTask until a load succeeds. The parsed groups then replace the contents of list, which
 * the adapter holds, and a failed load shows the response's "msg" as a toast.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.R;
import com.belrero.cscxy.adapter.TPGroupAdapter;
import com.belrero.cscxy.model.TPGroup;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TPGroupFragment extends BaseFragment {

	private PullToRefreshListView prlvbase;
	private List<TPGroup> list;
	private TPGroupAdapter adapter;
	private PoiWS ws;
	private loadDataTask task;
	/**
	 * loadonce stays true until a load succeeds, so every onResume retries after a failure.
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
		list=new ArrayList<TPGroup>();
		adapter=new TPGroupAdapter(getActivity(), list);
		prlvbase.setAdapter(adapter);
		ws=new PoiWS(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if(loadonce){
			loadOnce();
		}	
	}
	
	private void loadOnce(){
		// An earlier load still running is cancelled first, so only the newest result reaches the
		// list. The "" argument is ignored by doInBackground.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new loadDataTask();
		task.execute("");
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
				loadonce=false;
				List<TPGroup> groups = JsonTransfer.fromJson(result, new TypeToken<List<TPGroup>>() {}.getType());
				// The list is cleared before adding so a repeat load replaces rows instead of
				// doubling them. The adapter keeps the same list object, so notifyDataSetChanged
				// shows the change.
				list.clear();
				list.addAll(groups);
				// The footer view is hidden only on the success path.
				prlvbase.hideFootView();
				adapter.notifyDataSetChanged();
			} else {
				DialogHelper.showTost(getActivity(), JsonUtil.GetString(result, "msg"));
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			// The loading state set here is ended by setEndLoading at the top of onPostExecute,
			// for both outcomes.
			setLoading();
		}
	}

}
