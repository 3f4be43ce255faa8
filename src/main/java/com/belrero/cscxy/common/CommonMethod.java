/*
 * Static helpers shared by screens: a night test on the device clock, the stored device id, a
 * direct phone call and an update check. The update check runs the version request in
 * AsyncTask.doInBackground and handles the answer on the main thread in onPostExecute. There it
 * compares the backend's versioncode with this package's installed versionCode. It then offers a
 * download dialog or, when showLatest is set, toasts the outcome.
 */
package com.belrero.cscxy.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrero.cscxy.webserver.CommonWS;
import com.belrero.cxy.sql.AppConfigDAL;
import com.belrero.util.JsonUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class CommonMethod {

	/** True at night, from 18:00 until 6:00. */
	public static boolean isNight() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 18 to 23 and 0 to 5 count as night, so 17 is day, 5 is night and 6 is day again.
		return hour >= 18 || hour < 6;
	}

	/** The device id that the backend gave at registration, or "" before it has answered. */
	public static String getAppSysDeviceUID(Context context) {
		// Opens a new AppConfigDAL and reads the row by key on every call; nothing is cached here.
		return new AppConfigDAL(context).select("DeviceUID");
	}

	/** Calls this number. */
	public static void CallPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// Without this flag, starting an activity from a context that is not an activity throws,
		// so the flag lets any context place the call.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Asks the backend for the latest version and offers it when it is newer than this app's.
	 * When it is not, says so only if showLatest is set.
	 */
	public static void checkUpdate(final Context context, final boolean showLatest) {
		new AsyncTask<String, String, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				return new CommonWS(context).androidVersion();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// A failed or missing answer ends here, and the failure toast appears only on a
				// check the user asked for, so a background check stays silent.
				if (!JsonUtil.GetJsonStatu(result)) {
					if (showLatest) {
						Toast.makeText(context, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				JSONObject data = result.optJSONObject("data");
				// Stays 0 if the package lookup fails, so any positive versioncode from the
				// backend then counts as newer.
				int current = 0;
				try {
					current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Example: backend versioncode 12 against installed 11 shows the dialog; 11
				// against 11 falls through to the up-to-date toast, and only when showLatest is
				// set.
				if (data != null && data.optInt("versioncode") > current) {
					final String url = data.optString("url");
					new AlertDialog.Builder(context)
							.setTitle("发现新版本 " + data.optString("versionname"))
							.setMessage("是否下载更新？")
							.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							})
							.setNegativeButton("以后再说", null)
							.show();
				} else if (showLatest) {
					Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}
}
