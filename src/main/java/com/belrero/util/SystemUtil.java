/*
 * Picks an identifier for the device: the telephony id when the system gives one, otherwise the
 * Android id.
 */
package com.belrero.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class SystemUtil {

	/** The phone's IMEI, else the Android id. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// This call can throw SecurityException without the phone-state permission, or return
			// null on a device with no telephony; both cases fall through to the Android id.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			// Newer systems give the IMEI to no app.
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Can still be null when the system has no Android id either.
		return id;
	}
}
