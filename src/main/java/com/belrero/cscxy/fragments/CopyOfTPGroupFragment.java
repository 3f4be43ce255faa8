/*
 * Shows a pull-to-refresh list of Detachment items returned by PoiWS.fetchZhongduiByDadui for the
 * name given at construction. onResume starts a load while loadonce is true, and only a successful
 * reply clears it, so the list is fetched again on each resume until one call succeeds. The task
 * replaces the contents of the adapter's backing list in place and then notifies the adapter.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.R;
import com.belrero.cscxy.adapter.DetachmentAdapter;
import com.belrero.cscxy.model.Detachment;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CopyOfTPGroupFragment extends BaseFragment {
	private List<Detachment> list;
	private PullToRefreshListView prlvbase;
	private DetachmentAdapter adapter;
	private PoiWS ws;
	private boolean loadonce = true;
	/**
	 * Stays empty when the system uses the no-argument constructor, so a fragment made that way
	 * queries with an empty name.
	 */
	private String name = "";
	private loadDataTask task;

	/** For the system, which makes the fragment again when its screen is made again. */
	public CopyOfTPGroupFragment() {
	}

	public CopyOfTPGroupFragment(String region) {
		this.name = region;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prlvbase = (PullToRefreshListView) setBaseContentLayout(
				R.layout.base_pulltolistview).findViewById(R.id.prlvbase);
		list = new ArrayList<Detachment>();
		adapter = new DetachmentAdapter(getActivity(), list);
		prlvbase.setAdapter(adapter);
		ws = new PoiWS(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadonce) {
			loadOnce();
		}
	}

	private void loadOnce() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new loadDataTask();
		// The empty-string argument is not read; doInBackground uses the name field instead.
		task.execute("");
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchZhongduiByDadui(name);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Ends the loading indicator before the status check, so it clears on success and on
			// failure alike.
			setEndLoading();
			if (JsonUtil.GetJsonStatu(result)) {
				loadonce = false;
				List<Detachment> data = JsonTransfer
						.fromJson(
								result,
								new TypeToken<List<Detachment>>() {
								}.getType());
				// The list is cleared and refilled rather than reassigned, because the adapter
				// holds this same list instance.
				CopyOfTPGroupFragment.this.list.clear();
				CopyOfTPGroupFragment.this.list.addAll(data);
				prlvbase.hideFootView();
				adapter.notifyDataSetChanged();
				// A successful but empty reply shows the no-data state. loadonce is already false,
				// so the load is not repeated.
				if (data.size() == 0) {
					setLoadingNOdata();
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
