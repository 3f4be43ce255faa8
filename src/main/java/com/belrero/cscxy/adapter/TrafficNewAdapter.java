/*
 * Binds TrafficNew items to list rows, recycling row views through a holder kept in the row's tag.
 * getView finds or reuses the views, and setReportData fills in the date, title and thumbnail and
 * wires up the clicks. Every tap on the thumbnail or on either title view calls gotodetail, which
 * opens TrafficNewsActivity with the item's URL under the key newsid. The context passed in must
 * be an Activity, because gotodetail casts it.
 */
package com.belrero.cscxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrero.cscxy.R;
import com.belrero.cscxy.TrafficNewsActivity;
import com.belrero.cscxy.model.TrafficNew;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.StringUtils;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

import java.util.List;

public class TrafficNewAdapter extends BaseAdapter {
	private List<TrafficNew> dataList;
	private LayoutInflater inflater;
	private Context mContext;

	public TrafficNewAdapter(Context context, List<TrafficNew> newsList) {
		this.dataList = newsList;
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TrafficNew news = dataList.get(position);
		VHCommon holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_trafficnew, null);
			holder = new VHCommon();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvtrafficcontent);
			holder.tvContent1 = (TextView) convertView
					.findViewById(R.id.tvtrafficcontent1);
			holder.tvdate = (TextView) convertView.findViewById(R.id.tvdate);
			holder.uvImageView = (BelreroImageView) convertView
					.findViewById(R.id.imgPic);
			// Set once when the row is inflated and not touched during binding, so recycled rows
			// keep this setting.
			holder.uvImageView.setScaleEnable(false);
			convertView.setTag(holder);
		} else {
			holder = (VHCommon) convertView.getTag();
		}

		setReportData(holder, news, position);
		return convertView;
	}
	
	/**
	 * The value stored under newsid is the item's URL string.
	 */
	private void gotodetail(TrafficNew news){
		Bundle bundle=new Bundle();
		bundle.putString("newsid", news.getUrl());
		ActivityUtil.openActivity((Activity)mContext,TrafficNewsActivity.class, bundle);
	}

	private void setReportData(final VHCommon vh, final TrafficNew news,
			int position) {
		vh.tvdate.setText(StringUtils.toShortfenDate(news.getPublishtime()));
		vh.tvContent.setText(news.getNewstitle());
		vh.tvContent1.setText(news.getNewstitle());

		// The image view is shown in both branches: a feature image is requested at 50 dp square
		// in pixels, and an empty path loads the ic_nopic drawable instead.
		if (!TextUtils.isEmpty(news.getFeatureimage())) {
			BitmapDisplayConfig bm = new BitmapDisplayConfig();
			bm.setBitmapHeight(DensityHelper.dip2px(mContext, 50));
			bm.setBitmapWidth(DensityHelper.dip2px(mContext, 50));
			vh.uvImageView.setImageUrlCus(news.getFeatureimage(), bm);
			vh.uvImageView.setVisibility(View.VISIBLE);
		} else {
			vh.uvImageView.setVisibility(View.VISIBLE);
			vh.uvImageView.loadRes(R.drawable.ic_nopic);
		}
		// Listeners are replaced on every bind so each one captures this row's item and not the
		// item a recycled row showed before.
		vh.uvImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotodetail(news);
			}
		});
		
		// Besides swapping which of the two title views is visible, each title tap also opens the
		// detail screen for the item.
		vh.tvContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				vh.tvContent1.setVisibility(View.VISIBLE);
				gotodetail(news);
			}
		});

		vh.tvContent1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				vh.tvContent.setVisibility(View.VISIBLE);
				gotodetail(news);
			}
		});
	}

	/**
	 * Child views of one row, cached in the row's tag.
	 */
	static class VHCommon {
		TextView tvContent;
		TextView tvContent1;
		TextView tvdate;
		BelreroImageView uvImageView;
		LinearLayout llcontainer;
	}

}
