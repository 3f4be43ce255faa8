/*
 * Binds a list of Message objects to list rows, reusing each row's child views through a holder
 * stored in the row's tag. getView inflates or recycles the row and hands it to setReportData.
 * setReportData picks a status icon from the constructor's mode and, in broadcast mode, from the
 * message remark, then fills in the date, the text and an optional thumbnail. Tapping the
 * thumbnail opens EventDetailActivity with the message fields, and tapping the text swaps between
 * two text views that hold the same body.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.cscxy.EventDetailActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.common.Constants;
import com.belrero.cscxy.model.Message;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.StringUtils;
import com.belrero.widget.image.BitmapDisplayConfig;
import com.belrero.widget.image.BelreroImageView;

import java.util.List;

public class TrafficInfoAdapter extends BaseAdapter {
	private List<Message> dataList;
	private LayoutInflater inflater;
	/**
	 * One of the Constants TRAFFIC_ values, fixed at construction and read on every bind to choose
	 * the status icon.
	 */
	private int mode = 0;
	/**
	 * Used for pixel conversion and for launching the detail screen; the click handler casts it to
	 * Activity, so the adapter must be built with an Activity context.
	 */
	private Context mContext;

	public TrafficInfoAdapter(Context context, List<Message> messages, int mode) {
		this.dataList = messages;
		this.inflater = LayoutInflater.from(context);
		this.mode = mode;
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
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = dataList.get(position);
		VHCommon holder = null;
		// A null convertView means no recycled row is available; otherwise the holder saved in its
		// tag gives the child views without repeated findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_trafficinfo, null);
			holder = new VHCommon();
			holder.imgStatus = (ImageView) convertView
					.findViewById(R.id.imgstatus);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvtrafficcontent);
			holder.tvContent1 = (TextView) convertView
					.findViewById(R.id.tvtrafficcontent1);
			holder.tvdate = (TextView) convertView.findViewById(R.id.tvdate);
			holder.uvImageView = (BelreroImageView) convertView
					.findViewById(R.id.imgPic);
			convertView.setTag(holder);
		} else {
			holder = (VHCommon) convertView.getTag();
		}

		// Binding runs for both new and recycled rows, so each value a previous message set on
		// these views must be overwritten here.
		setReportData(holder, message, position);
		return convertView;
	}

	private void setReportData(final VHCommon vh, final Message message,
			int position) {
		final String remark = message.getRemark();
		// In broadcast mode the icon depends on which of three fixed remark strings the message
		// carries; a remark matching none of them leaves the background as it was.
		if (mode == Constants.TRAFFIC_BROADCAST) {
			if (remark.equals("畅通路段")) {
				vh.imgStatus.setBackgroundResource(R.drawable.ic_traffic_ct);
			} else if (remark.equals("拥堵路段")) {
				vh.imgStatus.setBackgroundResource(R.drawable.ic_traffic_yd);
			} else if (remark.equals("缓慢路段")) {
				vh.imgStatus.setBackgroundResource(R.drawable.ic_traffic_hm);
			}
		} else if (mode == Constants.TRAFFIC_EVENT) {
			vh.imgStatus.setBackgroundResource(R.drawable.ic_traffic_event);
		} else if (mode == Constants.TRAFFIC_PLAN) {
			vh.imgStatus.setBackgroundResource(R.drawable.ic_traffic_plan);
		}

		vh.tvdate.setText(StringUtils.toShortfenDate(message.getOcctime()));
		// Both text views get the same body; only their visibility differs, and the listeners
		// below toggle it.
		vh.tvContent.setText(message.getMessagebody());
		vh.tvContent1.setText(message.getMessagebody());

		// With an image path the thumbnail is requested at 50 dp square, converted to pixels, and
		// made tappable; without one the view is hidden so it takes no space in the row.
		if (!TextUtils.isEmpty(message.getImagepath())) {
			BitmapDisplayConfig bm = new BitmapDisplayConfig();
			bm.setBitmapHeight(DensityHelper.dip2px(mContext, 50));
			bm.setBitmapWidth(DensityHelper.dip2px(mContext, 50));
			vh.uvImageView.setImageUrlCus(message.getImagepath(), bm);
			vh.uvImageView.setVisibility(View.VISIBLE);
			vh.uvImageView.setScaleEnable(false);
			// A new listener is installed on each bind so it captures this row's message rather
			// than one from an earlier use of the recycled row.
			vh.uvImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("tvtitle", message.getRemark());
					bundle.putString("tvtime", message.getOcctime());
					bundle.putString("tvcontent", message.getMessagebody());
					bundle.putString("imgPic", message.getImagepath());
					ActivityUtil.openActivity((Activity) mContext,
							EventDetailActivity.class, bundle);
				}
			});
		} else {
			vh.uvImageView.setVisibility(View.GONE);
		}

		// Tapping either text view hides it and shows its twin, so the pair acts as a two-state
		// toggle over the same text.
		vh.tvContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				vh.tvContent1.setVisibility(View.VISIBLE);
			}
		});

		vh.tvContent1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				vh.tvContent.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Child views of one row, cached in the row's tag so recycled rows skip the lookups.
	 */
	static class VHCommon {
		ImageView imgStatus;
		TextView tvContent;
		TextView tvContent1;
		TextView tvdate;
		BelreroImageView uvImageView;
	}

}
