/*
 * Starts activities with the app's left-push animation. openActivity calls pendingTransition_start
 * right after startActivity, which is when overridePendingTransition must run to affect that
 * start.
 */
package com.belrero.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrero.cscxy.R;

public class ActivityUtil {

	/** Opens the screen with these extras, sliding it in. */
	public static void openActivity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		pendingTransition_start(activity);
	}

	public static void pendingTransition_start(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
