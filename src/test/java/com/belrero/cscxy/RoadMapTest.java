/*
 * Exercises RoadMapActivity, the traffic map screen, under Robolectric against the server from
 * StandIn.start. Tests cover the traffic and hot-point switches on the map manager, zoom limits
 * and gestures, centring on the device's position, drawn traffic colours, tile requests,
 * reopening, the guide overlay, marker layers loaded from the server's data and their balloons and
 * favourite dialogs. Helpers open a fresh activity, dispatch synthetic touches, open the layer
 * popup and wait until an overlay is attached before tests read it. Some tests depend on state
 * kept past one activity, such as the guide's dismissal and the favourites held by the server.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.cscxy.dialog.RoadMapDialog;
import com.belrero.cscxy.webserver.UserUploadWS;
import com.belrero.cxy.sql.AppConfigDAL;
import com.belrero.util.JsonUtil;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.MapService;
import standin.StandInServer;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKMapMgr;
import vallavia.cenmapsdk.android.map.CNMKItemizedOverlay;
import vallavia.cenmapsdk.android.map.CNMKMapView;

@RunWith(RobolectricTestRunner.class)
public class RoadMapTest {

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

	private static RoadMapActivity open() {
		// Builds, creates, starts and resumes a new activity on every call, so a test can open
		// several in turn.
		RoadMapActivity map = Robolectric.buildActivity(RoadMapActivity.class).setup().get();
		// An always-true condition: the call is kept for what StandIn.waitFor runs before
		// returning, not for the condition.
		StandIn.waitFor(() -> true);
		return map;
	}

	private static CNMKMapMgr mgr(RoadMapActivity map) {
		// Reaches through the view's mMgr to the map manager, where traffic, hot-point and centre
		// state are read.
		return map.mMapView.mMgr.getMapMgr();
	}

	/** A finger down and up at this point of the view, then a second for the map to settle. */
	private static void tap(View view, int x, int y) {
		// Both events share downTime t and the up follows 50 ms later, a short press rather than a
		// long one.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A full second of main-looper time lets delayed work run and separates this tap from the
		// next one by more than a double-tap interval.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Opens the layer menu and presses this layer's button. */
	private static void pressLayer(RoadMapActivity map, int id) {
		// Opens the popup only when it is closed, so several layers can be pressed in a row
		// without reopening it.
		if (!map.popMenu.isShowing()) {
			map.btnMenu.performClick();
		}
		map.popMenu.getContentView().findViewById(id).performClick();
	}

	/** Presses a layer's button and waits for its markers. */
	private static void showLayer(RoadMapActivity map, int id, CNMKItemizedOverlay layer) {
		pressLayer(map, id);
		// Waits until the view's overlay list holds this very overlay object, the one the test
		// then reads items from.
		StandIn.waitFor(() -> map.mMapView.getOverlays().contains(layer));
	}

	/** Taps the marker of this layer's first item. */
	private static void tapFirst(RoadMapActivity map, CNMKItemizedOverlay layer) {
		// Projects the first item's geographic point to screen pixels; the tap lands 5 px above
		// that anchor, where ServicePointsTest finds the marker's own colour.
		Point p = map.mMapView.getProjection().toPixels(layer.getItem(0).getPoint(), null);
		tap(map.mMapView, p.x, p.y - 5);
	}

	@Test
	public void trafficStartsOnAndItsButtonSwitchesIt() {
		RoadMapActivity map = open();
		// Traffic starts on with its toggle checked while hot points start off; each click flips
		// the manager's traffic state.
		assertTrue(map.btnTraffic.isChecked());
		assertTrue(mgr(map).hasTraffic());
		assertFalse(mgr(map).hasHotPoint());
		map.btnTraffic.performClick();
		assertFalse(mgr(map).hasTraffic());
		map.btnTraffic.performClick();
		assertTrue(mgr(map).hasTraffic());
	}

	@Test
	public void zoomButtonsStepToEachEndWithItsMessageAndDragPans() {
		RoadMapActivity map = open();
		// The map opens at level 13, and four zoom-up presses (13 to 17) reach the highest level,
		// where one more press only brings the toast.
		assertEquals(13, map.mMapView.getZoomLevel());
		for (int i = 13; i < 17; i++) {
			map.btnZoomUp.performClick();
		}
		assertEquals(17, map.mMapView.getZoomLevel());
		map.btnZoomUp.performClick();
		assertEquals("已放大到最大级别", ShadowToast.getTextOfLatestToast());
		// Fourteen zoom-out presses from 17 must land exactly on 3, which also proves the refused
		// press above left the level at 17.
		for (int i = 17; i > 3; i--) {
			map.btnZoomIn.performClick();
		}
		assertEquals(3, map.mMapView.getZoomLevel());
		map.btnZoomIn.performClick();
		assertEquals("已缩小到最小级别", ShadowToast.getTextOfLatestToast());
		// From the minimum, one step up gives 4.
		map.btnZoomUp.performClick();
		assertEquals(4, map.mMapView.getZoomLevel());

		// A double tap zooms in; the buttons step on from there.
		long t = SystemClock.uptimeMillis();
		// Four events 50 ms apart at one point alternate down and up (i = 0 and 2 down, 1 and 3
		// up), forming a double tap that raises 4 to 5.
		for (int i = 0; i < 4; i++) {
			map.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i,
					i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 160, 200, 0));
		}
		assertEquals(5, map.mMapView.getZoomLevel());
		// The buttons continue from the gesture's level, so 5 becomes 6.
		map.btnZoomUp.performClick();
		assertEquals(6, map.mMapView.getZoomLevel());
	}

	/** The device's position as Android's location manager has it. */
	private static void device(double lat, double lon) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Uses the network provider, unlike ReportTest's GPS fixes, and goes through
		// simulateLocation so the app's registered listeners receive it.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** The home screen's 路况地图 button, and the road map that it opens. */
	private static ActivityController<RoadMapActivity> openFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.btnRoadmap).performClick();
		// The map is built from the intent the home button started, so it gets exactly the extras
		// the home screen put there.
		return Robolectric.buildActivity(RoadMapActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void locateMeCentresTheMapOnceEachTimeItIsPressed() {
		// The fix exists before the screen opens; only the press that follows centres the map on
		// it.
		device(28.19, 112.97);
		RoadMapActivity map = open();
		map.btnLocation.performClick();
		GeoPoint here = new GeoPoint(28.19, 112.97);
		StandIn.waitFor(() -> here.equals(mgr(map).getMapCenter()));

		// After a drag the centre differs; a newer fix plus ten seconds of looper time must leave
		// it where it was panned, so the map follows the device only when locate-me is pressed.
		MapSdkTest.drag(map.mMapView, 100, 200, 80, 0);
		// Copies the centre's coordinates into a new GeoPoint so the comparison below uses the
		// values as they were right here.
		GeoPoint panned = new GeoPoint(mgr(map).getMapCenter().lat, mgr(map).getMapCenter().lon);
		assertFalse(here.equals(panned));
		device(28.2, 112.98);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		StandIn.waitFor(() -> true);
		assertEquals(panned, mgr(map).getMapCenter());

		// A second press centres on the newer fix.
		map.btnLocation.performClick();
		GeoPoint moved = new GeoPoint(28.2, 112.98);
		StandIn.waitFor(() -> moved.equals(mgr(map).getMapCenter()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void vectorTrafficDrawsTheRoadsInTheirColours() {
		device(28.206, 112.9875);
		RoadMapActivity map = openFromHome().get();
		// Region status is fetched when older than 3 minutes.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		map.btnLocation.performClick();
		GeoPoint here = new GeoPoint(28.206, 112.9875);
		StandIn.waitFor(() -> here.equals(mgr(map).getMapCenter()));
		map.btnZoomUp.performClick();
		CNMKMapView view = map.mMapView;
		// One bitmap of the view's size; each waitFor pass redraws the whole view into it before
		// sampling.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Two points on the centre's longitude, one south and one north of it, projected to the
		// pixels that are sampled.
		Point wuyi = view.getProjection().toPixels(new GeoPoint(28.197, 112.9875), null);
		Point xiangchun = view.getProjection().toPixels(new GeoPoint(28.215, 112.9875), null);
		// 五一大道 (congested) red, 湘春路 (flowing) green, under the half see-through raster traffic;
		// neither the base (200, 200, 200) nor the raster over it (100, 200, 100) is as little blue.
		StandIn.waitFor(() -> {
			view.draw(new Canvas(shot));
			int onWuyi = shot.getPixel(wuyi.x, wuyi.y), onXiangchun = shot.getPixel(xiangchun.x, xiangchun.y);
			// The blue test, under 60, separates a drawn road from both backgrounds; red then
			// separates congested (above 110) from flowing (under 90).
			return Color.red(onWuyi) > 110 && Color.blue(onWuyi) < 60 && Color.red(onXiangchun) < 90
					&& Color.blue(onXiangchun) < 60;
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hotPointTilesAreAskedOnlyWhileHotPointsAreOn() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Counts every hot-point tile request and answers each with an empty 404, so the count
		// rises although no tile is served.
		server.raw("/map/hotpoint", (r, ex) -> {
			asked.incrementAndGet();
			StandInServer.send(ex, 404, "text/plain", new byte[0]);
		});
		try {
			RoadMapActivity map = open();
			// The base tile with the raster traffic over it, then time for the other tiles.
			StandIn.waitFor(() -> MapSdkTest.near(MapSdkTest.centre(map.mMapView), 100, 200, 100));
			// Half a second of real time plus another pass leaves room for any further tile
			// requests, and none may be for hot points while they are off.
			Thread.sleep(500);
			StandIn.waitFor(() -> true);
			assertEquals(0, asked.get());
			// Switching hot points on must bring at least one request.
			map.mMapView.setHotPoint(true);
			StandIn.waitFor(() -> asked.get() > 0);
		} finally {
			// Sits in finally so it runs whether or not the assertions passed, after the counting
			// handler was set on the server above.
			MapService.register(server);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRoadMapOpensAgainAfterItWasClosed() {
		ActivityController<RoadMapActivity> first = openFromHome();
		// finish and then pause, stop and destroy take the first screen through its whole teardown
		// before a second one is opened.
		first.get().finish();
		first.pause().stop().destroy();
		StandIn.waitFor(() -> true);
		RoadMapActivity again = openFromHome().get();
		// A level that the first visit did not fetch.
		again.btnZoomUp.performClick();
		// The raster colour (100, 200, 100) at the centre shows that a tile for the new level was
		// fetched and drawn.
		StandIn.waitFor(() -> MapSdkTest.near(MapSdkTest.centre(again.mMapView), 100, 200, 100));
	}

	@Test
	public void guideShowsUntilTappedOnce() {
		RoadMapActivity map = open();
		// The guide starts visible and one click hides it; a new activity opened afterwards starts
		// with it gone, so the dismissal outlives the activity.
		assertEquals(View.VISIBLE, map.rlmb.getVisibility());
		map.rlmb.performClick();
		assertEquals(View.GONE, map.rlmb.getVisibility());
		assertEquals(View.GONE, open().rlmb.getVisibility());
	}

	@Test
	public void eachLayerShowsItsMarkersFromTheBackendOnceAndHides() throws Exception {
		RoadMapActivity map = open();
		// Expected counts come from the data the server serves: kuaipei for quick pay, dadui plus
		// zhongdui for teams, and the whole events array.
		JsonObject places = server.data.json("places.json").getAsJsonObject();
		int points = places.getAsJsonArray("kuaipei").size();
		showLayer(map, R.id.btn_mapmenu_pay, map.payOverItem);
		assertEquals(points, map.payOverItem.size());
		// Pressing a shown layer detaches it; pressing again shows it with the same count, so its
		// items are not added twice.
		pressLayer(map, R.id.btn_mapmenu_pay);
		assertFalse(map.mMapView.getOverlays().contains(map.payOverItem));
		pressLayer(map, R.id.btn_mapmenu_pay);
		assertEquals(points, map.payOverItem.size());

		showLayer(map, R.id.btn_mapmenu_team, map.teamOverItem);
		assertEquals(places.getAsJsonArray("dadui").size() + places.getAsJsonArray("zhongdui").size(),
				map.teamOverItem.size());

		showLayer(map, R.id.btn_mapmenu_event, map.eventOverItem);
		assertEquals(server.data.json("events.json").getAsJsonArray().size(), map.eventOverItem.size());

		// With the server's reports cleared the report layer has nothing to show, and a toast says
		// so.
		server.reports.reports.clear();
		pressLayer(map, R.id.btn_mapmenu_report);
		StandIn.waitFor(() -> "暂无用户报料数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void markerBalloonShowsItsLinesDialsAndClosesOnTheMap() {
		RoadMapActivity map = open();
		map.rlmb.performClick();
		server.reports.reports.clear();
		// Uploaded directly after the clear, so the report layer holds just this one item; subtype
		// "305" must appear in the balloon as 人员伤亡.
		assertTrue(JsonUtil.GetJsonStatu(new UserUploadWS(map).uploadCongestionReport("D1", "305",
				"五一大道芙蓉路口", "", "112.9867", "28.1967", "")));
		showLayer(map, R.id.btn_mapmenu_report, map.reportOverItem);
		tapFirst(map, map.reportOverItem);
		TextView name = map.payView.findViewById(R.id.tvName);
		assertEquals(View.VISIBLE, map.payView.getVisibility());
		assertEquals("人员伤亡", name.getText().toString());
		assertEquals("地址：五一大道芙蓉路口",
				((TextView) map.payView.findViewById(R.id.tvAddress)).getText().toString());

		showLayer(map, R.id.btn_mapmenu_pay, map.payOverItem);
		tapFirst(map, map.payOverItem);
		// The same balloon view is reused, so tapping a pay marker replaces the report's name with
		// the first pay point's.
		assertEquals(map.paylist.get(0).getName(), name.getText().toString());
		map.payView.findViewById(R.id.tvPhone).performClick();
		assertEquals("tel:" + map.paylist.get(0).getPhone(),
				shadowOf(map).getNextStartedActivity().getDataString());

		// A tap at (5, 5), away from any marker, hides the balloon.
		tap(map.mMapView, 5, 5);
		assertEquals(View.GONE, map.payView.getVisibility());
	}

	@Test
	public void cameraAndBoardDialogsKeepThisDevicesFavourite() {
		// The device id is stored before opening, so the dialogs send likes under RM1 and the
		// server keeps them under that key.
		new AppConfigDAL(RuntimeEnvironment.getApplication()).insert("DeviceUID", "RM1");
		RoadMapActivity map = open();
		map.rlmb.performClick();
		showLayer(map, R.id.btn_mapmenu_cctv, map.cctvOverItem);
		tapFirst(map, map.cctvOverItem);
		RoadMapDialog dialog = (RoadMapDialog) ShadowDialog.getLatestDialog();
		assertEquals(map.cctvList.get(0).getPoiname(),
				((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
		ToggleButton like = dialog.findViewById(R.id.btnLike);
		assertFalse(like.isChecked());
		like.performClick();
		// Waiting for the toggle to be enabled again is what marks the server's answer here.
		StandIn.waitFor(() -> like.isEnabled());
		assertTrue(server.cameras.likedCameras.get("RM1").contains(map.cctvList.get(0).getPoiid()));

		// A new activity must read the favourite back: the same camera opens checked, and
		// unchecking empties RM1's camera list.
		RoadMapActivity again = open();
		showLayer(again, R.id.btn_mapmenu_cctv, again.cctvOverItem);
		tapFirst(again, again.cctvOverItem);
		ToggleButton likeAgain = ShadowDialog.getLatestDialog().findViewById(R.id.btnLike);
		assertTrue(likeAgain.isChecked());
		likeAgain.performClick();
		StandIn.waitFor(() -> likeAgain.isEnabled());
		assertFalse(likeAgain.isChecked());
		assertTrue(server.cameras.likedCameras.get("RM1").isEmpty());

		// Boards follow the same path but are recorded in likedBoards.
		showLayer(again, R.id.btn_mapmenu_vms, again.boardOverItem);
		tapFirst(again, again.boardOverItem);
		ToggleButton likeBoard = ShadowDialog.getLatestDialog().findViewById(R.id.btnLike);
		likeBoard.performClick();
		StandIn.waitFor(() -> likeBoard.isEnabled());
		assertTrue(server.cameras.likedBoards.get("RM1").contains(again.boardList.get(0).getPoiid()));
	}
}
