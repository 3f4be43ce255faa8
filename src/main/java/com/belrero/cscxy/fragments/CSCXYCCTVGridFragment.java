/*
 * Keeps the shown items in mList, which the constructor seeds and loadData replaces, and renders
 * them two per row through GridAdapter. The owner does the loading: a pull-down calls
 * refresh.load(1), and new results reach the grid only through loadData. In modes other than 100,
 * each cell's heart starts a LikeTask that toggles the item's favourite on the backend. On success
 * the task flips isfav in the CCTV object itself and redraws the grid.
 */
package com.belrero.cscxy.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.cscxy.R;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.webserver.PoiWS;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.widget.image.BelreroImageView;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Grid of pictures with name, road and time. Mode 100 shows simplified road images, 101 guidance
 * boards and 102 cameras; boards and cameras carry this device's favourite mark, which a tap
 * turns on or off at the backend. Pulling the grid down asks the owner to load it again.
 */
public class CSCXYCCTVGridFragment extends BaseFragment {
	private Context owner;
	/**
	 * The constructor and loadData both copy into this list, so later changes to the caller's list
	 * do not show here.
	 */
	private List<CCTV> mList = new ArrayList<CCTV>();
	private IFragmentRefreshInterface refresh;
	/**
	 * 100, 101 or 102; only 100 hides the favourite icon and only 102 makes LikeTask use the
	 * camera calls, so any other value behaves as boards with icons.
	 */
	private int mode;
	private PullToRefreshGridView prgvbase;
	private GridAdapter adapter;

	/** For the system, which makes the fragment again when its screen is made again. */
	public CSCXYCCTVGridFragment() {
	}

	/**
	 * list: the pictures shown until the first loadData, or null for none.
	 */
	public CSCXYCCTVGridFragment(Context owner, List<CCTV> list,
			IFragmentRefreshInterface refresh, int mode) {
		this.owner = owner;
		this.refresh = refresh;
		this.mode = mode;
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view and adapter are made in onCreate, so loadData must not be called before
		// onCreate has run.
		prgvbase = (PullToRefreshGridView) setBaseContentLayout(R.layout.fragment_cctvgrid);
		prgvbase.getRefreshableView().setNumColumns(2);
		// The footer is hidden and the pull-up handler below is empty, so the grid has no paging.
		prgvbase.hideFootView();
		adapter = new GridAdapter();
		prgvbase.setAdapter(adapter);
		prgvbase.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Always asks for page 1, so a pull-down reloads from the start.
				refresh.load(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView, int pageIndex) {
			}
		});
	}

	/** Shows these pictures in place of the ones shown. */
	public void loadData(List<CCTV> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the root layout attributes of the item layout
				// are not applied from the grid.
				convertView = LayoutInflater.from(owner).inflate(R.layout.item_cctvgrid, null);
				holder.ivPic = (BelreroImageView) convertView.findViewById(R.id.ivPic);
				holder.ivFav = (ImageView) convertView.findViewById(R.id.ivFav);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvRoad = (TextView) convertView.findViewById(R.id.tvRoad);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(holder);
			} else {
				// A recycled cell keeps its holder in its tag, so the findViewById lookups run
				// once per cell view.
				holder = (ViewHolder) convertView.getTag();
			}
			final CCTV cctv = mList.get(position);
			holder.ivPic.setImageUrl(cctv.getImageurl());
			holder.tvName.setText(cctv.getPoiName());
			holder.tvRoad.setText(cctv.getRoadName());
			holder.tvTime.setText(cctv.getModified());
			if (mode == 100) {
				holder.ivFav.setVisibility(View.GONE);
			} else {
				holder.ivFav.setVisibility(View.VISIBLE);
				holder.ivFav.setImageResource(cctv.isIsfav() ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
				// The listener is replaced on every bind, so a recycled cell acts on the item now
				// at its position, captured as cctv.
				holder.ivFav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new LikeTask(cctv).execute("");
					}
				});
			}
			return convertView;
		}
	}

	static class ViewHolder {
		BelreroImageView ivPic;
		ImageView ivFav;
		TextView tvName;
		TextView tvRoad;
		TextView tvTime;
	}

	/** Marks or unmarks one camera or board for this device, as its mark says. */
	class LikeTask extends AsyncTask<String, String, JSONObject> {
		private CCTV cctv;
		private boolean like;

		LikeTask(CCTV cctv) {
			this.cctv = cctv;
			// The target state is fixed when the task is made, from the flag at tap time.
			this.like = !cctv.isIsfav();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			PoiWS ws = new PoiWS(owner);
			String totaldeviceid = CommonMethod.getAppSysDeviceUID(owner);
			// Mode 102 sends camera requests; 101 and every other mode send board requests.
			if (mode == 102) {
				return like ? ws.likeCamera(cctv.getPoiId(), totaldeviceid)
						: ws.unlikeCamera(cctv.getPoiId(), totaldeviceid);
			}
			return like ? ws.likeBoard(cctv.getPoiId(), totaldeviceid)
					: ws.unlikeBoard(cctv.getPoiId(), totaldeviceid);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (JsonUtil.GetJsonStatu(result)) {
				// The flag changes only on success, and the grid then redraws so the heart follows
				// it; failures leave both flag and icon unchanged.
				cctv.setIsfav(like);
				adapter.notifyDataSetChanged();
				DialogHelper.showTost(owner, like ? "收藏成功" : "已取消收藏");
			} else if (result == null) {
				DialogHelper.showTost(owner, "请求超时，请重试");
			} else {
				DialogHelper.showTost(owner, JsonUtil.GetString(result, "msg"));
			}
		}
	}
}
