/*
 * Adds nothing to SimpleAdapter: each map's values under the from keys are bound to the views with
 * the matching to ids.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of the preset routes, bound like a SimpleAdapter.
 */
public class MyRouteSettingAdapter extends SimpleAdapter {

	public MyRouteSettingAdapter(Context context, List<Map<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
