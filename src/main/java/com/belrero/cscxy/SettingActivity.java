/*
 * Sends taps on four settings rows through one shared listener that branches on the tapped view's
 * id.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.view.View;

import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.common.CommonMethod;

/**
 * Settings: entries that open feedback, the user guide and login, and an update check on demand.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_setting);
		init();
	}

	private void init() {
		setTitle("设置");
		findViewById(R.id.tvFeedback).setOnClickListener(clickListener);
		findViewById(R.id.tvUserGuide).setOnClickListener(clickListener);
		findViewById(R.id.tvLogin).setOnClickListener(clickListener);
		findViewById(R.id.tvCheckUpdate).setOnClickListener(clickListener);
	}

	/**
	 * A field initializer, so it already exists when init runs from onCreate; ids not listed here
	 * are ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvFeedback) {
				// Each entry opens its screen through BaseActivity.openActivity with no extras.
				openActivity(FeedBackActivity.class);
			} else if (v.getId() == R.id.tvUserGuide) {
				openActivity(UserGuideActivity.class);
			} else if (v.getId() == R.id.tvLogin) {
				openActivity(UserLoginActivity.class);
			} else if (v.getId() == R.id.tvCheckUpdate) {
				CommonMethod.checkUpdate(SettingActivity.this, true);
			}
		}
	};
}
