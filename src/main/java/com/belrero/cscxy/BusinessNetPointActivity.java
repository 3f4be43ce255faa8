/*
 * Shows one pager page per kind of service point, each built from its fragment class with no
 * arguments, and keeps a row of radio tabs in step with the pager. The two listeners feed each
 * other. A swipe checks tabIds[position], which fires onCheckedChanged and asks the pager for the
 * page it already shows. A tab click moves the pager, whose onPageSelected checks the tab that is
 * already checked, so the exchange ends after one round.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.belrero.adapter.OptimalFragmentAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.DMVFragment;
import com.belrero.cscxy.fragments.DetachmentFragment;
import com.belrero.cscxy.fragments.DrivingTestFragment;
import com.belrero.cscxy.fragments.HospitalFragment;
import com.belrero.cscxy.fragments.QuickPayFragment;
import com.belrero.cscxy.fragments.TrafficPoliceParkFragment;
import com.belrero.entity.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Service points: one tab page per kind of place. Page i belongs to the radio button tabIds[i].
 */
public class BusinessNetPointActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private ViewPager pager;

	/**
	 * Parallel to tabIds: index i names both a page and its tab, so the two arrays must keep the
	 * same length and order.
	 */
	Class<?>[] fragmentClasses = { QuickPayFragment.class, TrafficPoliceParkFragment.class,
			HospitalFragment.class, DrivingTestFragment.class, DMVFragment.class,
			DetachmentFragment.class };

	int[] tabIds = { R.id.rbQuickPay, R.id.rbPark, R.id.rbHospital, R.id.rbDrivingTest,
			R.id.rbDMV, R.id.rbDetachment };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_businessnetpoint);
		setTitle("业务网点");
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		pager = (ViewPager) findViewById(R.id.pager);
		List<FragmentInfo> infos = new ArrayList<FragmentInfo>();
		for (Class<?> c : fragmentClasses) {
			// A null bundle makes the fragment with no arguments.
			infos.add(new FragmentInfo(c, null));
		}
		pager.setAdapter(new OptimalFragmentAdapter(this, getSupportFragmentManager(), infos));
		// A swipe checks the page's tab, and checking a tab shows its page.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(tabIds[position]);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Scans every id; a checked id not found in tabIds leaves the pager where it is.
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						pager.setCurrentItem(i, true);
					}
				}
			}
		});
	}
}
