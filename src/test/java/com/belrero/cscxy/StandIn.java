/*
 * Keeps one StandInServer for the whole run and points the cscxy.server property at it. waitFor
 * and settle run the Robolectric main looper until the app's posted work and AsyncTask work are
 * done.
 */
package com.belrero.cscxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test helper: one stand-in server on a free port for the whole run, the app's setting pointed
 * at it, and waiting for the app's background work.
 */
public class StandIn {

	private static StandInServer server;

	/** Starts the server once and points the app at it; the phone gets an IMEI, as a device has. */
	public static synchronized StandInServer start() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Set on every call: each test gets a new application and phone shadow, while the static
		// server outlives them.
		shadowOf(phone).setDeviceId("860000000000001");
		if (server == null) {
			server = StandInServer.start(0);
		}
		System.setProperty("cscxy.server", server.url());
		return server;
	}

	/** Runs the main thread's posted work until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// 500 tries, each idling the looper and then sleeping 20 ms, make up the 10 s limit.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in 10 s");
	}

	/** Waits until the AsyncTasks started so far have ended, their onPostExecute included. */
	public static void settle() {
		final boolean[] done = { false };
		// This empty task is queued behind earlier execute() tasks on the serial executor, and its
		// onPostExecute is posted after theirs, so done means they have all finished.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}
}
