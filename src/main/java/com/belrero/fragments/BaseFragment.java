/*
 * Wraps each page's own layout in a frame from base_fragment, whose state view lies over it. A
 * subclass calls setBaseContentLayout first; onCreateView then hands back that same frame each
 * time it is asked. The state methods use the views looked up there, so they need
 * setBaseContentLayout to have run.
 */
package com.belrero.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrero.cscxy.R;

/**
 * Base of the app's pages: the page's own layout under a loading, failed or empty state.
 */
public class BaseFragment extends Fragment {

	/** Asks the page's owner to load the page again. */
	public interface IFragmentRefreshInterface {
		void load(int pageIndex);
	}

	private FrameLayout baseView;
	private View stateView;
	private ProgressBar pbState;
	private TextView tvState;

	/** Inflates the page's layout at once, so onCreate can look its views up; returns its root. */
	public View setBaseContentLayout(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated with no parent; onCreateView's container attaches it later.
		baseView = (FrameLayout) inflater.inflate(R.layout.base_fragment, null);
		View content = inflater.inflate(layoutResID, baseView, false);
		// Index 0 puts the content beneath the frame's own children, so the state view draws over
		// it.
		baseView.addView(content, 0);
		stateView = baseView.findViewById(R.id.base_state);
		pbState = (ProgressBar) baseView.findViewById(R.id.base_state_progress);
		tvState = (TextView) baseView.findViewById(R.id.base_state_text);
		return content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without setBaseContentLayout there is no frame, and the Fragment default is used.
		if (baseView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// The frame outlives each view recreation, so it is detached from its old parent before it
		// is returned; a view can have only one parent.
		if (baseView.getParent() != null) {
			((ViewGroup) baseView.getParent()).removeView(baseView);
		}
		return baseView;
	}

	public void setLoading() {
		showState(true, "正在加载...");
	}

	public void setEndLoading() {
		// Hides the whole state view, whether it was showing loading or a message.
		stateView.setVisibility(View.GONE);
	}

	public void setLoadFail() {
		showState(false, "加载失败，请重试");
	}

	public void setLoadingNOdata() {
		showState(false, "暂无数据");
	}

	private void showState(boolean loading, String text) {
		stateView.setVisibility(View.VISIBLE);
		// Only loading shows the progress bar; the fail and no-data states show text alone.
		pbState.setVisibility(loading ? View.VISIBLE : View.GONE);
		tvState.setText(text);
	}
}
