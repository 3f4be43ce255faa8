/*
 * Shows a paged list of traffic news from MessageWS, loading page 1 on resume until a load
 * succeeds. Pulling down clears the list and reloads page 1, and pulling up asks for the page
 * after the index the widget reports. Each loadDataTask appends its parsed TrafficNew items to
 * mList, which the adapter shares, and advances the widget's page index on success. Tapping an
 * item opens TrafficNewsActivity with the item's URL under "newsid".
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.R;
import com.belrero.cscxy.TrafficNewsActivity;
import com.belrero.cscxy.adapter.TrafficNewAdapter;
import com.belrero.cscxy.model.TrafficNew;
import com.belrero.cscxy.webserver.MessageWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushMessageFragment extends BaseFragment{
	private PullToRefreshListView prlvbase;
	private loadDataTask task;
	private List<TrafficNew> mList;
	private TrafficNewAdapter adapter;
	private MessageWS ws;
	/**
	 * Cleared only by a successful load, so each onResume retries until the first page arrives.
	 */
	private boolean isfirstload=true;

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Clearing first makes page 1 replace the list instead of being appended to old items.
			mList.clear();
			adapter.notifyDataSetChanged();
			loadData(1);
			prlvbase.setPageIndex(1);			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView, int pageIndex) {
			// pageIndex comes from the widget, so index 2 requests page 3.
			loadData(pageIndex + 1);
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = setBaseContentLayout(R.layout.base_pulltolistview);
		initlist(v);
	}
	
	private void initlist(View vParent){
		prlvbase = (PullToRefreshListView) vParent.findViewById(R.id.prlvbase);
		mList=new ArrayList<TrafficNew>();
		adapter=new TrafficNewAdapter(getActivity(), mList);
		prlvbase.setAdapter(adapter);
		prlvbase.setOnRefreshListener(refreshListener2);
		prlvbase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		prlvbase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is shifted down by one before indexing mList, so the row at
				// position 1 opens the first news item.
				TrafficNew news=mList.get(position - 1);
				Bundle bundle=new Bundle();
				bundle.putString("newsid", news.getUrl());
				ActivityUtil.openActivity(getActivity(), TrafficNewsActivity.class, bundle);
			}
		});
		ws=new MessageWS(getActivity());
	}
	
	public void loadOnce(){
		if(isfirstload){
			loadData(1);
		}
	}
	
	private void loadData(int page){
		task=new loadDataTask();
		// The page number is passed as a string, and doInBackground hands it to fetchNews.
		task.execute(new String[]{page + ""});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadOnce();
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			prlvbase.onRefreshComplete();
			if(JsonUtil.GetJsonStatu(result)){
				List<TrafficNew> list = JsonTransfer.fromJson(result, new TypeToken<List<TrafficNew>>(){}.getType());	 
				// Items are appended, not replaced, so successive pages accumulate; only pull-down
				// clears the list.
				mList.addAll(list);
				adapter.notifyDataSetChanged();
				prlvbase.setPageIndex(prlvbase.getPageIndex() + 1);
				isfirstload=false;
			}else{
				// When the status check fails, a null result gets a connection-timeout toast, and
				// any other result shows its "msg" value.
				if(result==null){
					DialogHelper.showTost(getActivity(), "连接超时，请重试");
				}else{
					DialogHelper.showTost(getActivity(), JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The refresh indicator started here is ended by onRefreshComplete at the top of
			// onPostExecute, on success and failure alike.
			prlvbase.setRefreshing();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return ws.fetchNews(params[0]);
		}
	}
}
