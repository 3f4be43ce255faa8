/*
 * Only hands the context and theme to Dialog; it sets no content or behaviour of its own.
 */
package com.belrero.cscxy.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A traffic event on the road map. The road map declares one but shows events in its balloon.
 */
public class RoadMapEventDialog extends Dialog {

	public RoadMapEventDialog(Context context, int theme) {
		super(context, theme);
	}
}
