/*
 * Binds each point's name, address and phone to a row inflated from item_quickpay. Rows are reused
 * through a ViewHolder stored as the row's tag. Every call rebinds all text and both button
 * listeners from the point at that position, so nothing from a recycled row survives. The map
 * button packs the point's details into a bundle for GenalMapActivity.
 */
package com.belrero.cscxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.cscxy.GenalMapActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.common.MarkerType;
import com.belrero.cscxy.model.QuickPayPoint;
import com.belrero.util.ActivityUtil;

import java.util.List;

/**
 * Lists QuickPayPoint places with call and map buttons. markerType's value is handed to
 * GenalMapActivity.
 */
public class ServicePointAdapter extends BaseAdapter {

	private Context mContext;
	private List<QuickPayPoint> dataList;
	/**
	 * Fixed for the adapter's lifetime; its getValue string goes into every map bundle.
	 */
	private MarkerType markerType;

	public ServicePointAdapter(Context context,
			List<QuickPayPoint> dataList, MarkerType type) {
		mContext = context;
		this.dataList = dataList;
		this.markerType = type;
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
		// The position serves as the id, so ids change when dataList changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Final so that the listeners set below capture this row's point; the next bind replaces
		// them.
		final QuickPayPoint quickPayPoint = dataList.get(position);
		// A row is inflated only when no recycled row is offered. The holder saves the five
		// findViewById lookups for reused rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_quickpay, null);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.btnToMap = (Button) convertView.findViewById(R.id.btnToMap);
			holder.btnPhone = (Button) convertView.findViewById(R.id.btnPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty or null phone shows no number. The no-op listener replaces the dialing listener
		// a reused row may still hold, so the button never calls the previous row's number.
		if (TextUtils.isEmpty(quickPayPoint.getPhone())) {
			holder.tvPhone.setText("");
			holder.btnPhone.setText("暂无电话");
			holder.btnPhone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		} else {
			holder.tvPhone.setText("电话：" + quickPayPoint.getPhone());
			holder.btnPhone.setText("拨打电话");
			holder.btnPhone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dials the number exactly as the model holds it.
					CommonMethod.CallPhone(mContext,
							quickPayPoint.getPhone());
				}
			});
		}

		// Set on every bind, so a reused row opens the map for its current point.
		holder.btnToMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Coordinates are passed as the strings the model holds. The marker goes under the
				// key "maker", and mContext must be an Activity.
				bundle.putString("lat", quickPayPoint.getLatitude());
				bundle.putString("lon", quickPayPoint.getLongitude());
				bundle.putString("name", quickPayPoint.getName());
				bundle.putString("address", quickPayPoint.getAddress());
				bundle.putString("phone", quickPayPoint.getPhone());
				bundle.putString("maker", markerType.getValue());
				ActivityUtil.openActivity((Activity) mContext,
						GenalMapActivity.class, bundle);
			}
		});

		holder.tvName.setText(quickPayPoint.getName());
		// The address is concatenated into the markup as-is, so markup characters in it are
		// interpreted, and a null address shows as "null".
		holder.tvAddress.setText((Html
				.fromHtml("<font color='black'>地址：</font><font color='gray'>"
						+ quickPayPoint.getAddress() + "</font>")));
		return convertView;
	}

	/**
	 * Holds one row's views and is created once for each inflated row.
	 */
	class ViewHolder {
		TextView tvName, tvAddress, tvPhone;
		Button btnToMap, btnPhone;
	}

}
