/*
 * Lists hospitals fetched by PoiWS.fetchHospital and opens GenalMapActivity for the tapped one.
 * onResume calls loadData, which runs loadDataTask in the background; onPostExecute swaps the new
 * points into data, the list behind the ServicePointAdapter, and refreshes it. loadonce is cleared
 * only after a successful response, so later resumes skip the fetch unless every earlier attempt
 * failed.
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

public class HospitalFragment extends BaseFragment{
	private ListView lvRoad;
	private ServicePointAdapter adapter;
	private List<Map<String,String>> list;
	private List<QuickPayPoint> data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.base_listview);
		lvRoad = (ListView)view.findViewById(R.id.lvRoad);
		ws = new PoiWS(getActivity());
		
		list = new ArrayList<Map<String,String>>();
		data = new ArrayList<QuickPayPoint>();
		// The adapter is created over the still-empty data list; rows appear once loadDataTask
		// fills data and calls notifyDataSetChanged.
		adapter = new ServicePointAdapter(getActivity(),data,MarkerType.M005);
		lvRoad.setAdapter(adapter);
		
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position selects the point from data, and its coordinates, name, address, phone
				// and marker value go to the map screen as strings.
				QuickPayPoint point = data.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("lat", point.getLatitude());
				bundle.putString("lon", point.getLongitude());
				bundle.putString("name", point.getName());
				bundle.putString("address", point.getAddress());
				bundle.putString("phone", point.getPhone());
				bundle.putString("maker", MarkerType.M005.getValue());
				ActivityUtil.openActivity(getActivity(), GenalMapActivity.class,bundle);
			}
			
		});
		
	}
	private PoiWS ws;
	private loadDataTask task;
	private boolean loadonce = true;
	private void loadData(){
		// Cancelling a running task with interruption keeps its onPostExecute from running, so
		// only the newest task updates data.
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		task=new loadDataTask();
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
			return ws.fetchHospital();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Loading ends before the status check, so the indicator clears on both success and
			// failure.
			setEndLoading();
			// A successful reply clears loadonce and replaces the whole list; a failed one shows
			// the msg field as a toast and leaves data and loadonce unchanged.
			if(JsonUtil.GetJsonStatu(result)){
				loadonce =false;
				List<QuickPayPoint> qList = JsonTransfer.fromJson(result,
						new TypeToken<List<QuickPayPoint>>() {
						}.getType());
				data.clear();
				data.addAll(qList);
				adapter.notifyDataSetChanged();
			}else{
				DialogHelper.showTost(getActivity(),
						JsonUtil.GetString(result, "msg"));
			}
		}

		/**
		 * Runs on the UI thread ahead of doInBackground, so the loading state shows before the
		 * request is sent.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
	}
}
