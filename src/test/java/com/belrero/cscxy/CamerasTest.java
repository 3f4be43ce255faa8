/*
 * Exercises the camera, board and simple-image screens against the StandIn server. grid unwraps
 * the pull-to-refresh grid every screen has under R.id.prgvbase, names reads its items as CCTV
 * entries with a star for favourites, and state reads the status text only while it is shown.
 * tapRow, tapMark and pullDown imitate the user. MainActivity's static lon and lat decide which
 * point the nearby list is measured from.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.cxy.sql.AppConfigDAL;
import com.belrero.entity.CCTV;
import com.belrero.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void noFix() {
		// Both go back to 0, the state in which the nearby screen uses its default point, so a
		// position set by one test does not carry into the next.
		MainActivity.lon = 0;
		MainActivity.lat = 0;
	}

	static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.prgvbase)).getRefreshableView();
	}

	static List<String> names(Activity a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(a).getCount(); i++) {
			CCTV c = (CCTV) grid(a).getItemAtPosition(i);
			names.add(c.getPoiName() + (c.isIsfav() ? "*" : ""));
		}
		return names;
	}

	/** The grid's state text when shown, else "". */
	static String state(Activity a) {
		return a.findViewById(R.id.base_state).getVisibility() == View.VISIBLE
				? ((TextView) a.findViewById(R.id.base_state_text)).getText().toString() : "";
	}

	static void tapRow(ListView list, int row) {
		// Asks the adapter for a fresh view of the row to pass as the clicked view, with the row
		// number as both position and id; no list layout is needed.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps the favourite mark of the grid's picture at this position. */
	static void tapMark(Activity a, int position) {
		// getChildAt counts laid-out children, so the wait makes sure the child exists. The index
		// equals the position only while the grid shows its first item at the top.
		StandIn.waitFor(() -> grid(a).getChildCount() > position);
		grid(a).getChildAt(position).findViewById(R.id.ivFav).performClick();
	}

	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, move to y 300, up there: a 290-pixel pull, with all three events sharing
		// the same down time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	@Test
	public void nearbyCamerasAreTheTwelveNearestTheFixElseTheDefaultPoint() {
		CCTVActivity near = Robolectric.buildActivity(CCTVActivity.class).setup().get();
		StandIn.waitFor(() -> grid(near).getCount() > 0);
		assertEquals(12, grid(near).getCount());
		assertEquals("湘江大道与银盆岭大桥", names(near).get(0));
		assertFalse(names(near).contains("韶山路与二环线路口"));
		// Turned, the screen is made again with its cameras.
		CCTVActivity turned = Robolectric.buildActivity(CCTVActivity.class).setup().recreate().get();
		StandIn.waitFor(() -> grid(turned).getCount() == 12);

		// With a position set, the nearest twelve change: the camera that led by default drops out
		// and another leads.
		MainActivity.lat = 28.1450;
		MainActivity.lon = 113.0061;
		CCTVActivity fixed = Robolectric.buildActivity(CCTVActivity.class).setup().get();
		StandIn.waitFor(() -> grid(fixed).getCount() > 0);
		assertEquals("韶山路与二环线路口", names(fixed).get(0));
		assertFalse(names(fixed).contains("湘江大道与银盆岭大桥"));
	}

	@Test
	public void roadCamerasCarryThisDevicesFavouritesWhichItsFavouritesScreenShows() {
		// Registers this device as "cam-1", the key under which the server files its favourites.
		new AppConfigDAL(RuntimeEnvironment.getApplication()).insert("DeviceUID", "cam-1");
		CCTVActivity cctv = Robolectric.buildActivity(CCTVActivity.class).setup().get();
		ListView roads = cctv.findViewById(R.id.lvRoads);
		// The road list and the nearby grid load separately, so both must be in before tapping.
		StandIn.waitFor(() -> roads.getCount() == 6 && grid(cctv).getCount() == 12);
		View row = roads.getAdapter().getView(1, null, roads);
		assertEquals("芙蓉路", ((TextView) row.findViewById(R.id.tvRoad)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.tvNum)).getText().toString());
		tapRow(roads, 1);
		StandIn.waitFor(() -> grid(cctv).getCount() == 4);
		// Marks the second camera. The server records C102 against cam-1, and the grid shows the
		// star after the reply.
		tapMark(cctv, 1);
		StandIn.waitFor(() -> names(cctv).get(1).endsWith("*"));
		assertTrue(server.cameras.likedCameras.get("cam-1").contains("C102"));

		cctv.getRightButton().performClick();
		assertEquals(LikeCCTVActivity.class.getName(),
				shadowOf(cctv).getNextStartedActivity().getComponent().getClassName());
		// Built by hand, since getNextStartedActivity only reports the intent; the favourites
		// screen lists the one marked camera.
		ActivityController<LikeCCTVActivity> liked = Robolectric.buildActivity(LikeCCTVActivity.class).setup();
		StandIn.waitFor(() -> grid(liked.get()).getCount() == 1);
		assertEquals("[芙蓉路与人民路路口*]", names(liked.get()).toString());
		tapMark(liked.get(), 0);
		// Unmarking drops only the star; the camera stays listed until the screen reloads.
		StandIn.waitFor(() -> names(liked.get()).equals(List.of("芙蓉路与人民路路口")));
		// Leaving and coming back reloads the list, which is now empty, so the state text appears.
		liked.pause().stop().restart().start().resume();
		StandIn.waitFor(() -> state(liked.get()).equals("暂无数据"));

		// Pulling the road's grid down shows the favourite gone.
		pullDown(cctv.findViewById(R.id.prgvbase));
		// The pull shows the loading text at once, before any reply.
		assertEquals("正在加载...", state(cctv));
		StandIn.waitFor(() -> state(cctv).isEmpty());
		// Four cameras in the server's order and none starred, as the favourite was removed on the
		// other screen.
		assertEquals("[芙蓉路与五一大道路口, 芙蓉路与人民路路口, 芙蓉路与湘春路路口, 芙蓉路与劳动路路口]",
				names(cctv).toString());
	}

	@Test
	public void boardsShowTheFirstRoadAtOnceAnotherOnTapAndAnEmptyRoadSaysSo() {
		new AppConfigDAL(RuntimeEnvironment.getApplication()).insert("DeviceUID", "board-1");
		VmsActivity vms = Robolectric.buildActivity(VmsActivity.class).setup().get();
		ListView roads = vms.findViewById(R.id.lvRoads);
		StandIn.waitFor(() -> grid(vms).getCount() == 2);
		assertEquals("[五一大道西向诱导板, 五一大道东向诱导板]", names(vms).toString());
		View last = roads.getAdapter().getView(3, null, roads);
		assertEquals("万家丽路(0)", ((TextView) last.findViewById(R.id.tvRoad)).getText().toString());
		tapRow(roads, 3);
		StandIn.waitFor(() -> state(vms).equals("暂无数据"));
		// An empty road clears the grid and shows the empty-state text instead.
		assertEquals(0, grid(vms).getCount());
		tapRow(roads, 1);
		StandIn.waitFor(() -> grid(vms).getCount() == 2 && state(vms).isEmpty());
		tapMark(vms, 0);
		StandIn.waitFor(() -> names(vms).get(0).equals("芙蓉路北向诱导板*"));

		LikeVmsActivity liked = Robolectric.buildActivity(LikeVmsActivity.class).setup().get();
		StandIn.waitFor(() -> grid(liked).getCount() == 1);
		assertEquals("[芙蓉路北向诱导板*]", names(liked).toString());
	}

	@Test
	public void simpleImagesHaveNoFavouriteMarkAndAFailedLoadSaysSo() {
		SimpleMapActivity map = Robolectric.buildActivity(SimpleMapActivity.class).setup().get();
		StandIn.waitFor(() -> grid(map).getChildCount() == 3);
		assertEquals("[一环线路况简图, 二环线路况简图, 过江通道路况简图]", names(map).toString());
		// Simple images cannot be marked, so the mark view is GONE.
		assertEquals(View.GONE, grid(map).getChildAt(0).findViewById(R.id.ivFav).getVisibility());

		// Points the app at a local port the test expects to refuse connections, so the next
		// screen's load fails and shows the retry text.
		System.setProperty("cscxy.server", "http://127.0.0.1:1");
		SimpleMapActivity offline = Robolectric.buildActivity(SimpleMapActivity.class).setup().get();
		StandIn.waitFor(() -> state(offline).equals("加载失败，请重试"));
	}
}
