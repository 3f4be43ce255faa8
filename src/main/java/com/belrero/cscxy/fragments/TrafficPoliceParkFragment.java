/*
 * Shows a list of service points of one marker type fetched from a web service, and opens a map
 * screen for the tapped point. The list view, adapter and backing list are built once in onCreate.
 * Each onResume starts a background load until one load succeeds. The load task shows a loading
 * state, fetches JSON off the main thread, then back on the main thread either refills the backing
 * list and refreshes the adapter or shows the server's message.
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

import org.json.JSONObject;

public class TrafficPoliceParkFragment extends BaseFragment {
    private ListView lvRoad;
	private loadDataTask task;
    private ServicePointAdapter adapter;
    private List<QuickPayPoint> data;
    private PoiWS ws;
    /**
     * Stays true until a load returns a success status, so a failed load is tried again on the
     * next resume.
     */
    private boolean loadonce = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        View v = setBaseContentLayout(R.layout.base_listview);
        lvRoad = (ListView) v.findViewById(R.id.lvRoad);
        ws = new PoiWS(getActivity());
        data = new ArrayList<QuickPayPoint>();
        adapter = new ServicePointAdapter(getActivity(), data, MarkerType.M004);
        lvRoad.setAdapter(adapter);
        lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built with, so that list must
                // stay in step with what is shown.
                QuickPayPoint qPoint = data.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("lat", qPoint.getLatitude());
                bundle.putString("lon", qPoint.getLongitude());
                bundle.putString("name", qPoint.getName());
                bundle.putString("address", qPoint.getAddress());
                bundle.putString("phone", qPoint.getPhone());
                // These keys must match the ones the map activity reads from its extras.
                bundle.putString("maker", MarkerType.M004.getValue());

                ActivityUtil.openActivity(getActivity(), GenalMapActivity.class, bundle);

            }
        });
	}

	
	private void loadData(){
		// A running load is cancelled so an older result cannot overwrite a newer one; AsyncTask
		// does not call onPostExecute for a cancelled task.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
		task = new loadDataTask();
		// The string argument is ignored by doInBackground.
		task.execute("");
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if(loadonce){
            loadData();
        }
	}
	
	
	
	
	class loadDataTask extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchStop();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			// Only a success status marks the data as loaded. The list is refilled in place, the
			// same object given to the adapter, so the click handler and the adapter see the same
			// items.
			if(JsonUtil.GetJsonStatu(result)){
                loadonce = false;
                List<QuickPayPoint> qList = JsonTransfer.fromJson(result, new TypeToken<List<QuickPayPoint>>() {}.getType());
                data.clear();
                data.addAll(qList);
                adapter.notifyDataSetChanged();
			}else
				DialogHelper.showTost(getActivity(), JsonUtil.GetString(result, "msg"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
		
	}
}
