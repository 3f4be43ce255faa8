/*
 * Shows toasts and dialogs through static methods. The progress dialog lives in one static field:
 * showing a new one first closes the old one, and closing also clears the field. The IOS-named
 * methods only pass their arguments, in swapped order, to the plain progress methods.
 */
package com.belrero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The app's toasts and dialogs. One progress dialog is shown at a time.
 */
public class DialogHelper {

	private static ProgressDialog progressDialog;

	public static void showTost(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String msg) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		// Not cancelable, so Back does not dismiss it; only closeProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			// Dismisses only a dialog that is showing and then drops the reference, so a second
			// close, or a close with none open, does nothing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	public static void showIOSProgressDialog(String msg, Context context) {
		showProgressDialog(context, msg);
	}

	public static void closeIOSProgressDialog() {
		closeProgressDialog();
	}

	/** Asks whether to leave; mode 2 leaves the app on yes by finishing the screen. */
	public static void showLogoutAlert(final Activity activity, final int mode, String title) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With any other mode, yes does no more than close the dialog, the same as
						// cancel.
						if (mode == 2) {
							activity.finish();
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
