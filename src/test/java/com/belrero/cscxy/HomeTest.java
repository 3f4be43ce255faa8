/*
 * Checks the splash and home screens against the StandIn server. Results are read from the views,
 * from the shared preferences the home screen caches into, from the device table AppConfigDAL
 * keeps, and from Robolectric's shadows for started intents, dialogs and logs. Some cases point
 * the app at an unreachable address through the cscxy.server property, which drives the home
 * screen onto its cached values.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.cscxy.common.AppConfig;
import com.belrero.cscxy.common.CommonMethod;
import com.belrero.cxy.sql.AppConfigDAL;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.CommonService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	/** The home screen's start-up work ends within the test that began it. */
	@After
	public void tearDown() {
		StandIn.settle();
	}

	/**
	 * This is the preferences file AppConfig names, where the home screen caches prices and
	 * temperature and the splash keeps its picture's address.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppConfig.Default_SharedPreferencesName, Context.MODE_PRIVATE);
	}

	@Test
	public void splashFetchesItsPictureForTheNextStartAndOpensHome() {
		StartUpActivity first = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// With no saved address, the splash shows its built-in drawable.
		assertEquals(R.drawable.bg_start2,
				shadowOf(first.getWindow().getDecorView().getBackground()).getCreatedFromResId());
		// The splash stores its picture's address for the next start; the wait ends once it is
		// saved.
		StandIn.waitFor(() -> prefs().getString("startupurl", "").endsWith("/img/splash.png"));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		StartUpActivity second = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		// On the second start the background no longer comes from a resource (-1 means it was
		// created another way), so the saved picture is in use.
		assertEquals(-1, shadowOf(second.getWindow().getDecorView().getBackground()).getCreatedFromResId());
	}

	@Test
	public void homeShowsWeatherAndFuelPricesAndCachesThem() throws Exception {
		// The weather icon's reply is held back: the screen goes on without waiting for it.
		CountDownLatch icon = new CountDownLatch(1);
		// Each image request blocks on the latch for up to ten seconds before it answers with the
		// named file.
		server.raw("/img/", (r, ex) -> {
			icon.await(10, TimeUnit.SECONDS);
			// substring(1) drops the leading slash, so "/img/x.png" reads "img/x.png" from the
			// server's data.
			StandInServer.send(ex, 200, "image/png", server.data.bytes(r.path.substring(1)));
		});
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView price93 = home.findViewById(R.id.wt_textprice93);
		TextView temperature = home.findViewById(R.id.wt_textTemperature);
		// finally releases the held reply even when the wait fails, so the server thread is not
		// left blocked.
		try {
			StandIn.waitFor(() -> price93.getText().toString().equals("93# 7.73")
					&& temperature.getText().length() > 0);
			// Prices and temperature are shown while the icon is still held, so the screen does
			// not wait for it.
			assertNull(((ImageView) home.findViewById(R.id.wt_image)).getDrawable());
		} finally {
			icon.countDown();
			CommonService.register(server);
		}
		// The 0# price carries a leading space.
		assertEquals(" 0# 7.12", ((TextView) home.findViewById(R.id.wt_textprice0)).getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.wt_textIsClean)).getText().toString().endsWith("洗车"));
		assertTrue(((TextView) home.findViewById(R.id.wt_textDate)).getText().toString().startsWith("周"));
		StandIn.waitFor(() -> ((ImageView) home.findViewById(R.id.wt_image)).getDrawable() != null);
		// Shown values are also cached: the 93 price under b93 and the temperature under
		// wt_temperature.
		assertEquals("7.73", prefs().getString("b93", ""));
		assertEquals(temperature.getText().toString(), prefs().getString("wt_temperature", ""));
		// The background follows CommonMethod.isNight at the time of the check.
		assertEquals(CommonMethod.isNight() ? R.drawable.bg_main1 : R.drawable.bg_main2,
				shadowOf(home.findViewById(R.id.main).getBackground()).getCreatedFromResId());
	}

	@Test
	public void withoutReplyHomeShowsTheCache() {
		// commit writes synchronously, so the cache is in place before the screen starts.
		prefs().edit().putString("b93", "6.66").putString("wt_temperature", "3 ~ 1℃").commit();
		// With no server reachable, the screen must fall back to the cached values and stay open.
		System.setProperty("cscxy.server", "http://127.0.0.1:1");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView price93 = home.findViewById(R.id.wt_textprice93);
		StandIn.waitFor(() -> price93.getText().length() > 0);
		assertEquals("93# 6.66", price93.getText().toString());
		StandIn.waitFor(() -> ((TextView) home.findViewById(R.id.wt_textTemperature)).getText().toString().equals("3 ~ 1℃"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void homeRegistersTheDeviceAndKeepsItsId() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the home screen has stored a device UID, then checks that the server
		// registered the same value.
		StandIn.waitFor(() -> !CommonMethod.getAppSysDeviceUID(home).isEmpty());
		assertTrue(server.common.devices.containsValue(new AppConfigDAL(home).select("DeviceUID")));
	}

	@Test
	public void homeOffersANewerVersionAtStart() {
		// The server's version offered to an older install.
		Context app = RuntimeEnvironment.getApplication();
		// Version code 0 makes the installed app older than any version the server offers, so the
		// update dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An always-true wait only gives queued work a chance to run, here the download start from
		// the positive button.
		StandIn.waitFor(() -> true);
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("/download/cscxy.apk"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is a down and an up; the first press only opens a confirm dialog.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> true);
		assertTrue(home.isFinishing());
	}

	@Test
	public void eachHomeButtonLogsItsEventAndOpensItsScreen() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each row holds a button id, the event id logged on click and the simple name of the
		// activity the button starts.
		Object[][] buttons = {
				{ R.id.btnSetting, "10", "SettingActivity" }, { R.id.btnSimplemap, "1", "SimpleMapActivity" },
				{ R.id.btnVms, "2", "VmsActivity" }, { R.id.btnRoadmap, "3", "RoadMapActivity" },
				{ R.id.btnNearCCTV, "4", "CCTVActivity" }, { R.id.btnTrafficInfo, "5", "TrafficInfoActivity" },
				{ R.id.btnBaoliao, "6", "BaoLiaoActivity" }, { R.id.btnMyRoute, "7", "MyRoute_MainActivity" },
				{ R.id.btnBaozhang, "8", "QueryInformationActivity" },
				{ R.id.btnBusinessnetpoint, "9", "BusinessNetPointActivity" } };
		for (Object[] b : buttons) {
			// Cleared each round, so the last MobclickAgent log is this button's.
			ShadowLog.clear();
			((Button) home.findViewById((Integer) b[0])).performClick();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
			assertEquals("onEvent " + b[1], logs.get(logs.size() - 1).msg);
			assertEquals("com.belrero.cscxy." + b[2],
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
