/*
 * Draws road rows from a list of string maps, reusing row views through a ViewHolder kept in each
 * view's tag. A "pic" value of "1" marks the selected row: its icon shows and its name and count
 * take the highlight color. Other rows hide the icon and use black.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.cscxy.R;

import java.util.List;
import java.util.Map;

public class CCTVRoadAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so the caller edits this list and then calls notifyDataSetChanged.
	 */
	private List<Map<String, String>> dataMaps;

	public CCTVRoadAdapter(Context context, List<Map<String, String>> dataMaps) {
		this.mContext = context;
		this.dataMaps = dataMaps;
	}

	@Override
	public int getCount() {
		return dataMaps.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = dataMaps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cctvroad, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.ivStatus);
			holder.textview = (TextView) convertView
					.findViewById(R.id.tvRoad);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every map needs a "pic" entry, or this call throws. Both branches set visibility and
		// colors, so a recycled view never keeps the previous row's styling.
		if (map.get("pic").equals("1")) {
			holder.imageview.setVisibility(View.VISIBLE);
			holder.textview.setTextColor(Color.parseColor("#12B6D2"));
			holder.tvNum.setTextColor(Color.parseColor("#12B6D2"));
		} else {
			holder.imageview.setVisibility(View.INVISIBLE);
			holder.textview.setTextColor(Color.parseColor("#000000"));
			holder.tvNum.setTextColor(Color.parseColor("#000000"));
		}
		holder.textview.setText(map.get("name"));
		// The count comes from a separate "num" key, not from "name".
		holder.tvNum.setText(map.get("num"));
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView textview;
		TextView tvNum;
	}
}
