/*
 * Shows each map's "name" value in the text1 view of the platform's one-line list row; other keys
 * are ignored.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Lists the brigades by their "name" alone.
 */
public class TrafficPoliceParkAdapter extends SimpleAdapter {

	public TrafficPoliceParkAdapter(Context context, List<Map<String, String>> dataList) {
		super(context, dataList, android.R.layout.simple_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 });
	}
}
