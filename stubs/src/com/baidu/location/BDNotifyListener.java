package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's nearby-notice listener. LocationClient never fires it:
 * nothing in the app registers one.
 */
public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
