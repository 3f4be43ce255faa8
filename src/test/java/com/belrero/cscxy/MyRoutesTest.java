/*
 * Walks through the "my routes" screens under Robolectric. Each test opens MyRoute_MainActivity,
 * waits for its lists to load from StandIn, and taps rows with CamerasTest's helpers. It then
 * takes the intent the tap recorded and builds the next activity from it by hand, since
 * Robolectric records started activities without launching them. Assertions read row text through
 * the adapter, and read titles and camera names on the route screen.
 */
package com.belrero.cscxy;

import static com.belrero.cscxy.CamerasTest.grid;
import static com.belrero.cscxy.CamerasTest.names;
import static com.belrero.cscxy.CamerasTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.cxy.sql.AppConfigDAL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRoutesTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Builds each row through the adapter rather than reading the list's children, so rows that
	 * are off screen or not laid out yet are still counted. Each row's text comes from tvContent.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvContent))
					.getText().toString());
		}
		return rows;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.base_title)).getText().toString();
	}

	@Test
	public void aCreatedRouteJoinsTheListAndShowsItsCameras() {
		new AppConfigDAL(RuntimeEnvironment.getApplication()).insert("DeviceUID", "route-1");
		ActivityController<MyRoute_MainActivity> main = Robolectric.buildActivity(MyRoute_MainActivity.class).setup();
		ListView routes = main.get().findViewById(R.id.lvMyRoute);
		// The loading dialog closing marks the route list as filled. A tap before that would find
		// no data (see the last test).
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tapRow(routes, 2);
		Intent create = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MyRoute_Step1Activity.class.getName(), create.getComponent().getClassName());

		MyRoute_Step1Activity step1 = Robolectric.buildActivity(MyRoute_Step1Activity.class, create).setup().get();
		ListView cameras = step1.findViewById(R.id.lvCameras);
		StandIn.waitFor(() -> cameras.getCount() == 14);
		tapRow(cameras, 4);
		step1.findViewById(R.id.btnSave).performClick();
		// Saving without a name only raises a toast and leaves step 1 open, so the camera chosen
		// at row 4 is still in place for the second attempt.
		assertEquals("请填写路线名称", ShadowToast.getTextOfLatestToast());
		((EditText) step1.findViewById(R.id.etRouteName)).setText("上班路线");
		tapRow(cameras, 0);
		step1.findViewById(R.id.btnSave).performClick();
		StandIn.waitFor(() -> step1.isFinishing());
		assertEquals("路线已保存", ShadowToast.getTextOfLatestToast());

		// Taking the screen through stop and restart makes it load its list again. The wait lasts
		// until the new route appears as the first row.
		main.pause().stop().restart().start().resume();
		StandIn.waitFor(() -> rows(routes).get(0).equals("上班路线"));
		assertEquals(6, routes.getCount());
		assertEquals("创建我的路线    02", rows(routes).get(1));
		// The setting list has exactly one preset route, shown here by its full text.
		assertEquals("[东方新城－辉煌国际新城]", rows(main.get().findViewById(R.id.lvSetting)).toString());
		tapRow(routes, 0);
		Intent show = shadowOf(main.get()).getNextStartedActivity();
		MyRoute_ShowActivity route = Robolectric.buildActivity(MyRoute_ShowActivity.class, show).setup().get();
		assertEquals("上班路线", title(route));
		StandIn.waitFor(() -> grid(route).getCount() == 2);
		// The shown route lists its two cameras in the order given here.
		assertEquals("[芙蓉路与五一大道路口, 五一大道与蔡锷路路口]", names(route).toString());
	}

	@Test
	public void thePresetRouteShowsItsCameras() {
		MyRoute_MainActivity main = Robolectric.buildActivity(MyRoute_MainActivity.class).setup().get();
		tapRow(main.findViewById(R.id.lvSetting), 0);
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals("1", show.getStringExtra("ROUTE_ID"));
		MyRoute_ShowActivity route = Robolectric.buildActivity(MyRoute_ShowActivity.class, show).setup().get();
		StandIn.waitFor(() -> grid(route).getCount() == 5);
		assertEquals("韶山路与劳动路路口", names(route).get(0));
	}

	@Test
	public void withNothingLoadedARowTapSaysToCheckTheNetwork() {
		// Points the service at a loopback address with no server, so loading fails.
		System.setProperty("cscxy.server", "http://127.0.0.1:1");
		MyRoute_MainActivity main = Robolectric.buildActivity(MyRoute_MainActivity.class).setup().get();
		StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		tapRow(main.findViewById(R.id.lvMyRoute), 0);
		assertEquals("获取数据失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// When nothing has loaded, a tap only shows the toast and starts no activity.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}
}
