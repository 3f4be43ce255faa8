package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the JPush SDK (no package of it that runs here is served). It keeps no push
 * connection and sends nothing: each call is written to the log under the tag "JPushInterface".
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
