/*
 * Builds each page's fragment from a FragmentInfo's class name and arguments, and keeps a map from
 * position to the fragments the pager currently holds. FragmentPagerAdapter calls getItem only
 * when its manager has no fragment for that position. instantiateItem records whatever the base
 * returns, new or reused, and destroyItem drops the entry before the base detaches the fragment.
 */
package com.belrero.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrero.entity.FragmentInfo;

import java.util.List;

/**
 * Pages built from their fragment class and arguments; getFragment gives the live page.
 */
public class OptimalFragmentAdapter extends FragmentPagerAdapter {

	private final FragmentActivity context;
	private final List<FragmentInfo> infos;
	/**
	 * Only instantiateItem and destroyItem change it, so it holds just the pages the pager has
	 * live.
	 */
	private final SparseArray<Fragment> live = new SparseArray<Fragment>();

	public OptimalFragmentAdapter(FragmentActivity context, FragmentManager fm, List<FragmentInfo> infos) {
		super(fm);
		this.context = context;
		this.infos = infos;
	}

	@Override
	public Fragment getItem(int position) {
		FragmentInfo info = infos.get(position);
		// Fragment.instantiate works from the class name, so clss must be a Fragment subclass with
		// a public no-argument constructor.
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		live.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		live.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	/** The page now shown at this position, or null when it is not alive. */
	public Fragment getFragment(int position) {
		return live.get(position);
	}
}
