/*
 * Reads the name extra, uses it as the screen title and passes it to a CopyOfTPGroupFragment
 * placed in base_frame.
 */
package com.belrero.cscxy;

import android.os.Bundle;

import com.belrero.cscxy.common.BaseActivity;
import com.belrero.cscxy.fragments.CopyOfTPGroupFragment;

public class DetachmentActivity extends BaseActivity {
	private String name;
	private CopyOfTPGroupFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.base_framelayout);
		init();
	}
	
	private void init(){
		name = getIntent().getStringExtra("name");
		setTitle(name);
		fragment = new CopyOfTPGroupFragment(name);
		// commitAllowingStateLoss lets the transaction go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.base_frame, fragment).commitAllowingStateLoss();
	}
}
