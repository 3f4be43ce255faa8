/*
 * Builds the pager's pages from fragmentClasses, each with its own empty Bundle. It keeps the
 * pages beside the shown one attached, so a form the user has half filled is not rebuilt when
 * switching tabs.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.belrero.adapter.OptimalFragmentAdapter;
import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.CarInfoQueryFragment;
import com.belrero.cscxy.fragments.DrivingLicenseQueryFragment;
import com.belrero.cscxy.fragments.DrivingTestQueryFragment;
import com.belrero.cscxy.fragments.IllegalQueryFragment;
import com.belrero.entity.FragmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The four query forms as tab pages: violations, vehicle, driving licence, test score. A tab
 * moves the pager and a swipe checks the tab of the same index.
 */
public class QueryInformationActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private ViewPager pager;
	/**
	 * Parallel to fragmentClasses: both arrays must keep four entries in the same order.
	 */
	private int[] tabIds = { R.id.rbIllegal, R.id.rbCarInfo, R.id.rbLicense, R.id.rbTest };
	Class<?>[] fragmentClasses = { IllegalQueryFragment.class, CarInfoQueryFragment.class,
			DrivingLicenseQueryFragment.class, DrivingTestQueryFragment.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_queryinformation);
		setTitle("信息查询");
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		pager = (ViewPager) findViewById(R.id.pager);
		// With four pages, a limit of 3 keeps every page attached whichever one is shown.
		pager.setOffscreenPageLimit(3);
		List<FragmentInfo> infos = new ArrayList<FragmentInfo>();
		for (int i = 0; i < fragmentClasses.length; i++) {
			// Each page gets its own empty Bundle rather than null.
			infos.add(new FragmentInfo(fragmentClasses[i], new Bundle()));
		}
		pager.setAdapter(new OptimalFragmentAdapter(this, getSupportFragmentManager(), infos));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the tab fires onCheckedChanged, which asks for the page already shown.
				radioGroup.check(tabIds[position]);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not found in tabIds leaves the pager on its current page.
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						pager.setCurrentItem(i, true);
					}
				}
			}
		});
	}
}
