/*
 * Page adapter for a view pager that passes its context and page views straight to BasePageAdapter
 * and adds no behaviour of its own.
 */
package com.belrero.cscxy.adapter;

import android.content.Context;
import android.view.View;

import com.belrero.adapter.BasePageAdapter;

import java.util.List;

/**
 * 圆点指示器页面适配器
 */
public class CirclesViewPagerAdapter extends BasePageAdapter {

	public CirclesViewPagerAdapter(Context c, List<? extends View> views) {
		super(c, views);
	}

}
