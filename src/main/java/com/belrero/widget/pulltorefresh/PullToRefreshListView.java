/*
 * Supplies a ListView and puts the base's header and footer inside it as list rows rather than
 * around it, so they scroll with the items. Item clicks are passed straight through to the list.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list that can be pulled to load its first page again or its next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/** The header is the list's first row, so the list's positions count it; a tap on it does nothing. */
	@Override
	protected void addHeader(View header) {
		LinearLayout row = new LinearLayout(getContext());
		row.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// isSelectable is false, so the header row takes no clicks and no focus.
		refreshableView.addHeaderView(row, null, false);
	}

	@Override
	protected void addFooter(View footer) {
		// Added as the list's last row, so getCount counts it and isAtBottom is true only once
		// this row shows whole.
		refreshableView.addFooterView(footer);
	}

	/**
	 * Positions given to this listener count the header row, so the adapter's item n arrives as
	 * position n + 1.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}
}
