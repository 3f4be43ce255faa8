/*
 * Displays a bundled HTML guide from the app's assets in a WebView built in code, with JavaScript
 * enabled, as the whole content area under the title.
 */
package com.belrero.cscxy;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.cscxy.common.BaseActivity;

public class UserGuideActivity extends BaseActivity {

	WebView webTermView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webTermView = new WebView(this);
		setBaseContentLayout(webTermView);
		setTitle("使用指南");
		getTerm();
	}

	public void getTerm() {
		webTermView.getSettings().setJavaScriptEnabled(true);
		webTermView.loadUrl("file:///android_asset/index.html");
	}

}
