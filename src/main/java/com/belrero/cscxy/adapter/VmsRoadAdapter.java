/*
 * Shows a list of road entries, each one a string map, as rows with a status icon and a name.
 * getView reuses rows through a holder kept in the row's tag and reads two keys from each map. The
 * "pic" key decides whether the icon is shown, and "name" supplies the text.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.cscxy.R;

import java.util.List;
import java.util.Map;

/**
 * 可变信息列表适配器
 *
 */
public class VmsRoadAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> dataMaps;

	public VmsRoadAdapter(Context context, List<Map<String, String>> maps) {
		mContext = context;
		dataMaps = maps;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Every map must contain "pic", since its value is compared with equals directly.
		Map<String, String> map = dataMaps.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_vmsroad, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.ivStatus);
			holder.textview = (TextView) convertView.findViewById(R.id.tvRoad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the exact value "1" shows the icon; any other value makes it INVISIBLE rather than
		// GONE, so the view still takes its space and the name keeps its position in the row.
		if (map.get("pic").equals("1")) {
			// The drawable is decoded into a new bitmap each time a row is bound.
			holder.imageview.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_point_blue1));
			holder.imageview.setVisibility(View.VISIBLE);
		} else {
			holder.imageview.setVisibility(View.INVISIBLE);
		}

		holder.textview.setText(map.get("name"));
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView textview;
	}

}
