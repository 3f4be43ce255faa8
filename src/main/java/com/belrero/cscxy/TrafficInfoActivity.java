/*
 * Hosts four traffic-information pages in a ViewPager kept in step with a radio-button tab bar,
 * and lets the title-bar right button play the current page's voice content. The tab listener
 * moves the pager and sets the title and right button. The page listener checks the matching tab,
 * which fires the tab listener again. Pager indices follow fragmentClasses: 0 push messages, 1
 * events, 2 plans, 3 broadcasts. onRightClick records in prefragemt and fragment the page whose
 * voice it started, and later page changes call stop on that fragment.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.adapter.OptimalFragmentAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.PushMessageFragment;
import com.belrero.cscxy.fragments.TrafficBroadcastFragment;
import com.belrero.cscxy.fragments.TrafficEventFragment;
import com.belrero.cscxy.fragments.TrafficPlanFragment;
import com.belrero.entity.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

public class TrafficInfoActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private ViewPager pager;
	private OptimalFragmentAdapter adapter;
	private RadioButton rbBroadcast;
	private RadioButton rbEvent;
	private RadioButton rbPlan;
	private RadioButton rbPush;
	List<FragmentInfo> dataFragmentInfos;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_trafficinfo);
		init();
	}

	@Override
	public void setRightBtn(String text, int backgroundResID, boolean btnOn) {
		// Non-null text shows the button with that text and background; null hides it.
		if (text != null) {
			getRightButton().setVisibility(View.VISIBLE);
			getRightButton().setText(text);
			getRightButton().setBackgroundDrawable(
					getResources().getDrawable(backgroundResID));
		} else {
			getRightButton().setVisibility(View.GONE);
		}
	}

	private void init() {
		setTitle("交管动态");
		setRightBtn("", R.drawable.bg_v_stop, true);
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		pager = (ViewPager) findViewById(R.id.pager);
		rbBroadcast = (RadioButton) findViewById(R.id.rbBroadcast);
		rbEvent = (RadioButton) findViewById(R.id.rbEvent);
		rbPlan = (RadioButton) findViewById(R.id.rbPlan);
		rbPush = (RadioButton) findViewById(R.id.rbPush);
		// A limit of 3 keeps all four pages alive once created, since no page is more than three
		// positions from any other.
		pager.setOffscreenPageLimit(3);
		dataFragmentInfos = new ArrayList<FragmentInfo>();
		for (int i = 0; i < fragmentClasses.length; i++) {
			Bundle bundle = new Bundle();
			// Each page gets its own Bundle holding the same single "dd" entry.
			bundle.putString("dd", "dd");
			FragmentInfo finfo = new FragmentInfo(fragmentClasses[i], bundle);
			dataFragmentInfos.add(finfo);
		}
		adapter = new OptimalFragmentAdapter(this,
				getSupportFragmentManager(), dataFragmentInfos);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This position-to-tab mapping must match the order of fragmentClasses; checking a
				// tab re-enters the radio-group listener, which moves the pager to the page it is
				// already on.
				if (position == 0) {
					rbPush.setChecked(true);
				} else if (position == 1) {
					rbEvent.setChecked(true);
				} else if (position == 2) {
					rbPlan.setChecked(true);
				} else if (position == 3) {
					rbBroadcast.setChecked(true);
				}
				// The casts rely on the index-to-class order in fragmentClasses; fragment and
				// prefragemt are set only in onRightClick, so nothing is stopped before the right
				// button is first pressed.
				if (prefragemt == 3 && fragment != null) {
					((TrafficBroadcastFragment) fragment).stop();
				}
				if (prefragemt == 2 && fragment != null) {
					((TrafficPlanFragment) fragment).stop();
				}
				if (prefragemt == 1 && fragment != null) {
					((TrafficEventFragment) fragment).stop();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tabs are tested by checked state rather than by checkedId; page 0 hides the
				// right button, and the other pages show it with the stop icon.
				if (rbBroadcast.isChecked()) {
					pager.setCurrentItem(3, true);
					setTitle("整点播报");
					setRightBtn("", R.drawable.bg_v_stop, true);
				} else if (rbPlan.isChecked()) {
					pager.setCurrentItem(2, true);
					setTitle("通知通告");
					setRightBtn("", R.drawable.bg_v_stop, true);
				} else if (rbEvent.isChecked()) {
					pager.setCurrentItem(1, true);
					setTitle("交通事故");
					setRightBtn("", R.drawable.bg_v_stop, true);
				} else if (rbPush.isChecked()) {
					pager.setCurrentItem(0, true);
					setTitle("交通新闻");
					setRightBtn(null, 0);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Page 0 never shows the right button, so it is hidden again when the activity resumes
		// there.
		if (pager.getCurrentItem()==0) {
			setRightBtn(null, 0);
		}
		super.onResume();
	}
	
	public void setBtnOn() {
		// The icon switches between stop and play only on voice pages; on page 0 the button stays
		// hidden.
		if (pager.getCurrentItem()!=0) {
			setRightBtn("", R.drawable.bg_v_stop, true);
		}
	}
	
	public void setBtnOff() {
		if (pager.getCurrentItem()!=0) {
			setRightBtn("", R.drawable.bg_v_play, true);
		}
	}
	
	/**
	 * This order defines the pager indices hard-coded in both listeners and in onRightClick,
	 * including the casts, so reordering means changing all of them.
	 */
	Class<?>[] fragmentClasses = { PushMessageFragment.class,
			TrafficEventFragment.class, TrafficPlanFragment.class,
			TrafficBroadcastFragment.class };

	private int prefragemt=0;

	@Override
	protected void onRightClick(View v) {
		//获取当前页面的Fragment，播放语音
		int currentItem = pager.getCurrentItem();
		// Remembers the page and its fragment so the next page change can stop the playback
		// started here.
		prefragemt=currentItem;
		fragment = adapter.getFragment(currentItem);
		if (prefragemt == 3 && fragment != null) {
			((TrafficBroadcastFragment) fragment).playVoice();
		}
		if (prefragemt == 2 && fragment != null) {
			((TrafficPlanFragment) fragment).playVoice();
		}
		if (prefragemt == 1 && fragment != null) {
			((TrafficEventFragment) fragment).playVoice();
		}
	}
}
