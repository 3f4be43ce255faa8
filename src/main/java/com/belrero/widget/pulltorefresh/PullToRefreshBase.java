/*
 * Lays out a header, a list or grid made by the subclass, and a footer in one vertical
 * LinearLayout, and turns vertical drags into requests to an OnRefreshListener2.
 * onInterceptTouchEvent takes a drag from the list once it passes the small slop at an edge.
 * onTouchEvent then fires on lift, but only if the whole drag passed four times that slop. The
 * owner calls setRefreshing while a page loads and onRefreshComplete afterwards, because both
 * kinds of pull are ignored in between. pageIndex is only stored here; the owner reads it and
 * moves it on.
 */
package com.belrero.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A list or grid with a header above and a footer below: pulling down at its top asks for the first
 * page again, pulling up at its bottom (or tapping the footer) asks for the next one.
 *
 * The page index counts the pages to ask for: it starts at 1, the owner moves it on after each
 * page it has loaded, and a pull-up hands on the index of the last page loaded.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Both callbacks run on the UI thread, from touch handling or from the footer's click.
	 */
	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView, int pageIndex);
	}

	protected final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private OnRefreshListener2<T> listener;
	/**
	 * Starts at 1, and only setPageIndex changes it.
	 */
	private int pageIndex = 1;
	/**
	 * True between setRefreshing and onRefreshComplete; while true, both kinds of pull are
	 * ignored, so only one load runs at a time.
	 */
	private boolean refreshing;
	/**
	 * The Y of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures the whole
	 * drag from this point.
	 */
	private float downY;
	private final int touchSlop;
	/** A list takes a drag for its own scrolling past its touch slop, so a pull is taken from it there. */
	private final int interceptSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		interceptSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Four times the system slop, so a lift counts as a pull only after a clear drag: with a
		// slop of 16 px, the drag is taken past 16 px and a pull needs more than 64 px.
		touchSlop = interceptSlop * 4;
		header = new TextView(context);
		// The padding is in pixels, not dp, so it looks smaller on denser screens.
		header.setPadding(0, 16, 0, 16);
		header.setGravity(android.view.Gravity.CENTER);
		header.setText("正在刷新...");
		header.setVisibility(GONE);
		// The view is made before the header is added, because an addHeader override may put the
		// header inside it.
		refreshableView = createRefreshableView(context, attrs);
		footer = new TextView(context);
		footer.setPadding(0, 24, 0, 24);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setText("上拉加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pullUp();
			}
		});
		addHeader(header);
		// A height of 0 with weight 1 gives the view all the height that the header and footer
		// leave over.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addFooter(footer);
	}

	/**
	 * Called from this class's constructor, before any field of the subclass is set, so an
	 * override should use only its arguments.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the header in place; by default above the view. */
	protected void addHeader(View header) {
		// Added before the view, so it sits at the top of the vertical layout.
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Puts the footer in place; by default below the view. */
	protected void addFooter(View footer) {
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Its first row shows whole. */
	private boolean isAtTop() {
		// An empty view counts as at the top; a first row scrolled partly up has a negative top
		// and does not.
		return refreshableView.getFirstVisiblePosition() == 0
				&& (refreshableView.getChildCount() == 0 || refreshableView.getChildAt(0).getTop() >= 0);
	}

	/** Its last row shows whole. */
	private boolean isAtBottom() {
		int count = refreshableView.getCount();
		// An empty view counts as at the bottom. In the list subclass the footer is itself the
		// last row and getCount includes it, so there it is the footer that must show whole.
		return count == 0 || (refreshableView.getLastVisiblePosition() == count - 1
				&& refreshableView.getChildAt(refreshableView.getChildCount() - 1).getBottom()
						<= refreshableView.getHeight());
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * After setPageIndex(1), a pull-up hands on 0 until the owner moves the index on.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/** Shows that a page is loading. */
	public void setRefreshing() {
		refreshing = true;
		header.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** For a list that has only one page. */
	public void hideFootView() {
		// This also stops pull-up, since pullUp checks the footer's visibility; nothing in this
		// class shows the footer again.
		footer.setVisibility(GONE);
	}

	private void pullDown() {
		// refreshing changes only through setRefreshing, so the owner must call it as soon as a
		// pull arrives, or the next pull also gets through.
		if (listener != null && !refreshing) {
			listener.onPullDownToRefresh(this);
		}
	}

	private void pullUp() {
		if (listener != null && !refreshing && footer.getVisibility() == VISIBLE) {
			// pageIndex - 1 is the last page loaded: with pageIndex at 3 after pages 1 and 2, the
			// listener gets 2.
			listener.onPullUpToRefresh(this, pageIndex - 1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// ACTION_DOWN is never intercepted, so taps and clicks still reach the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - downY;
			// A positive dy means a downward drag. A downward drag past the slop is taken at the
			// top and an upward one at the bottom; any other drag stays with the list.
			return (dy > interceptSlop && isAtTop()) || (-dy > interceptSlop && isAtBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Decides only on lift, from the total distance to the down point; a drag that was taken
		// but ends within touchSlop does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			if (dy > touchSlop) {
				pullDown();
			} else if (-dy > touchSlop) {
				pullUp();
			}
		}
		// Returns true so that, once the gesture is taken, its remaining events come here,
		// ACTION_UP included.
		return true;
	}
}
