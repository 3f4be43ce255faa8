/*
 * Shows TPGroup records as list rows in the item_tpgroup layout, with name, phone, postcode and an
 * HTML-styled address. Row views are reused through a ViewHolder kept in each view's tag. The
 * phone button dials the group's number when it has one. The map button opens GenalMapActivity
 * with the group's coordinates, name, address, phone and marker type M001.
 */
package com.belrero.cscxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.cscxy.GenalMapActivity;
import com.belrero.cscxy.R;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cscxy.common.MarkerType;
import com.belrero.cscxy.model.TPGroup;
import com.belrero.util.ActivityUtil;

import java.util.List;

public class TPGroupAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; the caller changes it and calls notifyDataSetChanged.
	 */
	private List<TPGroup> dataList;

	public TPGroupAdapter(Context mContext, List<TPGroup> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listeners below capture this row's group.
		final TPGroup group = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_tpgroup, null);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvPostNo = (TextView) convertView.findViewById(R.id.tvPostNo);
			holder.btnToMap = (Button) convertView.findViewById(R.id.btnToMap);
			holder.btnPhone = (Button) convertView.findViewById(R.id.btnPhone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With no phone number, the button calls nobody; a recycled row drops its old number.
		if (TextUtils.isEmpty(group.getPhone())) {
			holder.btnPhone.setText("暂无电话");
			holder.btnPhone.setOnClickListener(null);
		} else {
			// Both branches set the button's label, so a recycled row never keeps the wrong one.
			holder.btnPhone.setText("拨打电话");
			holder.btnPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonMethod.CallPhone(mContext, group.getPhone());
				}
			});
		}
		// Replaced on every bind, so a recycled row opens the map for the group it now shows.
		holder.btnToMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("lat", group.getLatitude());
				bundle.putString("lon", group.getLongitude());
				bundle.putString("name", group.getName());
				bundle.putString("address", group.getAddress());
				bundle.putString("phone", group.getPhone());
				// DetachmentAdapter and QuickPayAdapter send M002 and M003 with the same other
				// keys.
				bundle.putString("maker", MarkerType.M001.getValue());
				// The cast needs the adapter's context to be an Activity, or the click throws
				// ClassCastException.
				ActivityUtil.openActivity((Activity) mContext,
						GenalMapActivity.class, bundle);
			}
		});

		holder.tvName.setText(group.getName());
		// The phone and postcode lines are rewritten on every bind, so recycled rows show the
		// current group's values.
		holder.tvPhone.setText("电话："+group.getPhone());
		holder.tvPostNo.setText("邮编："+group.getPostcode());
		holder.tvAddress.setText(Html
				.fromHtml("<font color='black'>地址：</font><font color='gray'>"
						+ group.getAddress() + "</font>"));

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvPostNo;
		TextView tvAddress;
		TextView tvPhone;
		Button btnToMap;
		Button btnPhone;
	}

}
