/*
 * Shows Detachment records as list rows in the item_tpgroup layout, with the name and an
 * HTML-styled address. The map button opens GenalMapActivity with the record's coordinates, name,
 * address, phone and marker type M002. The phone line, phone button and postcode are hidden,
 * though their text is still filled in on each bind.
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
import com.belrero.cscxy.model.Detachment;
import com.belrero.util.ActivityUtil;

import java.util.List;

public class DetachmentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; the caller changes it and calls notifyDataSetChanged.
	 */
	private List<Detachment> dataList;

	public DetachmentAdapter(Context mContext, List<Detachment> dataList) {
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
		// Final so the click listeners below capture this row's record.
		final Detachment detachment = dataList.get(position);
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
			// Hidden once at inflation; since every row view here passes through this branch,
			// recycled views stay hidden too.
			holder.tvPostNo.setVisibility(View.GONE);
			holder.btnToMap = (Button) convertView.findViewById(R.id.btnToMap);
			holder.btnPhone = (Button) convertView.findViewById(R.id.btnPhone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (TextUtils.isEmpty(detachment.getPhone())) {
			holder.btnPhone.setText("暂无电话");
		} else {
			holder.btnPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonMethod.CallPhone(mContext, detachment.getPhone());
				}
			});
		}
		// The listener is replaced on every bind, so a recycled row opens the map for the record
		// it now shows.
		holder.btnToMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("lat", detachment.getLatitude());
				bundle.putString("lon", detachment.getLongitude());
				bundle.putString("name", detachment.getName());
				bundle.putString("address", detachment.getAddress());
				bundle.putString("phone", detachment.getPhone());
				// M002 sets this list apart from TPGroupAdapter (M001) and QuickPayAdapter (M003),
				// which pass the same other keys.
				bundle.putString("maker", MarkerType.M002.getValue());
				// The cast needs the adapter's context to be an Activity; any other Context throws
				// ClassCastException on click.
				ActivityUtil.openActivity((Activity) mContext,
						GenalMapActivity.class, bundle);
			}
		});

		// 隐藏电话
		holder.tvPhone.setVisibility(View.GONE);
		holder.btnPhone.setVisibility(View.GONE);
		
		holder.tvName.setText(detachment.getName());
		holder.tvPhone.setText("电话：" + detachment.getPhone());
		holder.tvPostNo.setText("邮编：" + detachment.getPostcode());
		// The label is drawn black and the address value gray.
		holder.tvAddress.setText(Html
				.fromHtml("<font color='black'>地址：</font><font color='gray'>"
						+ detachment.getAddress() + "</font>"));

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
