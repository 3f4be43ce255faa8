/*
 * Supplies a plain GridView as the view that can be pulled; the header and footer stay the base's
 * own views, above and below it.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that can be pulled to load its first page again or its next page.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid is built from the context alone, so attributes from the layout XML are not
		// applied to it.
		return new GridView(context);
	}
}
