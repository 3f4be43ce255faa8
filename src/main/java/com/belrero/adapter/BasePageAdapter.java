/*
 * Serves a fixed list of ready-made views as pager pages. instantiateItem adds the view at a
 * position to the container and returns that same view as the page's key. isViewFromObject then
 * matches that key by identity, and destroyItem removes the view from the container again.
 */
package com.belrero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are the given views; the context is not needed to show them.
 */
public class BasePageAdapter extends PagerAdapter {

	/**
	 * Kept as given and never copied; getCount reads its size on every call.
	 */
	private final List<? extends View> views;

	public BasePageAdapter(Context context, List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
