/*
 * Draws road rows with the platform activity_list_item layout instead of SimpleAdapter's own
 * binding, showing a small dot icon beside the road name. A "pic" value of "1" shows the blue dot;
 * any other value hides it, and the text is always black.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrero.cscxy.R;
import com.belrero.util.DensityHelper;

import java.util.List;
import java.util.Map;

public class RoadListAdapter extends SimpleAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<Map<String, String>> dataList;

	public RoadListAdapter(Context context, List<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		// This is the same list SimpleAdapter counts from, so the positions passed to getView
		// index into it.
		this.dataList = data;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = dataList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(android.R.layout.activity_list_item,
					null);
			holder.imageview = (ImageView) convertView
					.findViewById(android.R.id.icon);
			// The cast holds because the icon sits in a LinearLayout in this platform layout;
			// sizing happens only at inflation, so recycled views keep it.
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.imageview
					.getLayoutParams();
			// dip2px turns 10 dp into pixels for the screen density, giving a square dot with a 5
			// dp top margin.
			lParams.width = DensityHelper.dip2px(mContext, 10.0F);
			lParams.height = DensityHelper.dip2px(mContext, 10.0F);
			lParams.setMargins(0, DensityHelper.dip2px(mContext, 5.0F), 0, 0);
			holder.textview = (TextView) convertView
					.findViewById(android.R.id.text1);
			LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) holder.textview
					.getLayoutParams();
			lParams2.height = DensityHelper.dip2px(mContext, 20.0F);
			lParams2.gravity = Gravity.CENTER;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every map needs a "pic" entry, or this call throws.
		if (map.get("pic").equals("1")) {
			holder.imageview.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_point_blue1));
			holder.imageview.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, not GONE, keeps the dot's space so names stay aligned.
			holder.imageview.setVisibility(View.INVISIBLE);
		}
		holder.textview.setText(map.get("name"));
		holder.textview.setTextColor(Color.parseColor("#000000"));
		return convertView;
	}

	class ViewHolder {
		ImageView imageview;
		TextView textview;
	}
}
