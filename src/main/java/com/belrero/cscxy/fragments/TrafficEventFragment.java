/*
 * Lists traffic event messages from MessageWS.fetchEvents page by page and reads them aloud in
 * order through TTSHelper. onResume triggers the first page once. Pull-down empties mList and
 * starts again at page 1, while pull-up fetches a further page. Every fetch is a fresh
 * loadDataTask whose background result is appended on the main thread. Speech is stepped through
 * the list by playIndex while isPlay is set: play speaks one message on a worker thread, and
 * playhandler reacts to its finish, buffering and failure signals. The fragment assumes its
 * activity is a TrafficInfoActivity, whose button shows whether playback is on.
 */
package com.belrero.cscxy.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.cscxy.R;
import com.belrero.cscxy.TrafficInfoActivity;
import com.belrero.cscxy.adapter.TrafficInfoAdapter;
import com.belrero.cscxy.common.Constants;
import com.belrero.cscxy.model.Message;
import com.belrero.cscxy.util.TTSHelper;
import com.belrero.cscxy.webserver.MessageWS;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrafficEventFragment extends BaseFragment {
	private PullToRefreshListView prlvbase;
	private TrafficInfoAdapter adapter;
	/**
	 * Shared with the adapter from onCreate on; each mutation is paired with notifyDataSetChanged.
	 */
	private List<Message> mList;
	/**
	 * Set false only on a successful page, so after a failed first load the next resume tries
	 * again.
	 */
	private boolean isfirstload = true;
	private MessageWS ws;
	private loadDataTask task;
	private boolean isPlay = false;//自动播放
	/**
	 * Not reset by stop, so playback resumes where it was interrupted.
	 */
	private int playIndex = 0;//播放的位置
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prlvbase = (PullToRefreshListView) setBaseContentLayout(R.layout.base_pulltolistview)
				.findViewById(R.id.prlvbase);
		mList = new ArrayList<Message>();
		adapter = new TrafficInfoAdapter(getActivity(), mList,Constants.TRAFFIC_EVENT);
		prlvbase.setAdapter(adapter);
		prlvbase.setOnRefreshListener(refreshListener2);
		prlvbase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		ws = new MessageWS(getActivity());
	}

	public void loadOnce() {
		if (isfirstload) {
			loadData(1);
		}
	}

	/**
	 * An AsyncTask runs at most once, hence a fresh task per request; the page goes as a string.
	 */
	private void loadData(int page) {
		task = new loadDataTask();
		task.execute(page + "");
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Emptying the list first makes page 1 replace the rows rather than add to them.
			mList.clear();
			adapter.notifyDataSetChanged();
			loadData(1);
			// Set to 1 now and moved to 2 by onPostExecute when the response succeeds.
			prlvbase.setPageIndex(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView,
				int pageIndex) {
			// Fetches the page after the index the widget passes in.
			loadData(pageIndex + 1);
		}
	};

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Placed before the status check so the refresh spinner stops whatever the outcome.
			prlvbase.onRefreshComplete();
			if (JsonUtil.GetJsonStatu(result)) {
				List<Message> data = JsonTransfer.fromJson(result,
						new TypeToken<List<Message>>() {
						}.getType());
				mList.addAll(data);
				adapter.notifyDataSetChanged();
				prlvbase.setPageIndex(prlvbase.getPageIndex() + 1);
				isfirstload = false;
			} else {
				// Failure shows the server's msg and leaves the list and page index untouched.
				DialogHelper.showTost(getActivity(),
						JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected void onPreExecute() {
			prlvbase.setRefreshing();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Background thread; params[0] is the page number string from loadData.
			return ws.fetchEvents(params[0]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadOnce();
	}
	public void playVoice(){
		// Toggle: calling it while speaking stops. An empty list fails the range check, so nothing
		// starts.
		if(isPlay){
			stop();
		}else{
			if(mList!=null&&playIndex<mList.size()&&playIndex>=0){
				isPlay = true;
				play();
				DialogHelper.showTost(getActivity(), "再次点击可停止播放");
				((TrafficInfoActivity) getActivity()).setBtnOff();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Speech stops whenever the fragment is paused.
		stop();
	}
	public void stop(){
		((TrafficInfoActivity) getActivity()).setBtnOn();
		if(TTSHelper.mTts!=null){
			// The engine is a static field in TTSHelper; it is paused and set to null here, so no
			// old engine is kept.
			TTSHelper.mTts.pauseSpeaking();
			TTSHelper.mTts = null;
		}
		isPlay = false;
	}
	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that created the
	 * fragment, which is where signals posted by TtsPlay are handled.
	 */
	Handler playhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TTSHelper.FINISH:
				playIndex++;
				// With two messages: after index 1 finishes, playIndex becomes 2, which equals the
				// size, so it goes back to 0 and playback ends.
				if(playIndex>=mList.size()){
					playIndex = 0;
					isPlay = false;
					((TrafficInfoActivity) getActivity()).setBtnOn();
				}else{
					play();
				}
				break;
			case 2:
				DialogHelper.showTost(getActivity(), "正在缓冲...");
				break;
			case TTSHelper.FAILE:
				DialogHelper.showTost(getActivity(), "连接超时，重试中...");
				//如果网络延时则尝试再次播放
				play();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void play(){
		try{
			if(isPlay&&mList!=null&&playIndex<mList.size()&&playIndex>=0){
				// The message is taken here, where playIndex was just checked against the list.
				final Message info = mList.get(playIndex);
				// Speaking starts on its own thread; results return through playhandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String eventString = info.getMessagebody();
						TTSHelper.TtsPlay(getActivity(), eventString, playhandler);
					}
				}).start();
			}
		}catch(Exception e){
			// Errors are only logged, and one with no message leaves no trace.
			if(e.getMessage()!=null)
			Log.e("TTS播放异常", e.getMessage());
		}
	}
}
