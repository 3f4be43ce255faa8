/*
 * Checks the map SDK through pixels and projections. MapScreen builds a map the way the app's
 * screens do, and open switches the traffic and hot-point layers off so the centre shows only the
 * base tile colour. pixel, near and everywhereNear compare drawn colours within a tolerance.
 * Markers is a minimal itemized overlay that records taps, and drag and tap feed raw touch events.
 * setUp clears the CNMKAPImgr singleton before each test.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrero.cscxy.common.BaseMapActivity;
import com.belrero.cscxy.fragments.OneFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.location.CNMKLocationManager;
import vallavia.cenmapsdk.android.map.CNMKItemizedOverlay;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayItem;

/**
 * The map SDK as the map screens join it: a map view inflated from a layout in a BaseMapActivity
 * (or in OneFragment), drawing the stand-in server's tiles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSdkTest {

	/** A map screen as the app's are made: the map view from a layout, joined through initMap. */
	public static class MapScreen extends BaseMapActivity {
		/**
		 * Set in onCreate after setBaseContentLayout has put the layout in place; it is null
		 * before that.
		 */
		CNMKMapView map;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setBaseContentLayout(R.layout.map_view);
			map = (CNMKMapView) findViewById(R.id.cnmapView);
			initMap(map, true);
		}
	}

	/** A layer of markers that records the taps it takes. */
	static class Markers extends CNMKItemizedOverlay<CNMKOverlayItem> {
		final List<CNMKOverlayItem> items = new ArrayList<CNMKOverlayItem>();
		final List<String> tapped = new ArrayList<String>();

		Markers(Drawable marker, GeoPoint... points) {
			// boundCenterBottom anchors the marker's bottom centre on its point, so a 20 by 30
			// marker spans 10 pixels to each side and 30 above.
			super(boundCenterBottom(marker));
			for (GeoPoint p : points) {
				// Titles follow insertion order (item0, item1 and so on), and the tap checks
				// compare these.
				items.add(new CNMKOverlayItem(p, "item" + items.size(), ""));
			}
			// Called after the list is filled, since the overlay reads its items through size and
			// createItem.
			populate();
		}

		@Override
		protected CNMKOverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(int i) {
			tapped.add(getItem(i).getTitle());
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// The SDK is one per process; each test has a new application, so it starts afresh.
		Field instance = CNMKAPImgr.class.getDeclaredField("instance");
		// instance is private and static, so it is made accessible and then set to null with no
		// target object.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private CNMKMapView open() {
		CNMKMapView map = Robolectric.buildActivity(MapScreen.class).setup().get().map;
		map.setHotPoint(false);
		map.setTraffic(false);
		return map;
	}

	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	static int centre(CNMKMapView map) {
		return pixel(map, map.getWidth() / 2, map.getHeight() / 2);
	}

	/** Close to the colour (channels within 12), as the tiles are kept in 16-bit bitmaps. */
	static boolean near(int pixel, int r, int g, int b) {
		// Each channel must be within 12. For (200,200,200), a pixel reading (196,202,208) passes
		// and (187,200,200) does not.
		return Math.abs(Color.red(pixel) - r) <= 12 && Math.abs(Color.green(pixel) - g) <= 12
				&& Math.abs(Color.blue(pixel) - b) <= 12;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A slow drag: the finger moves in twenty small steps. */
	static void drag(View view, int x, int y, int dx, int dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			// Each step is one twentieth of the drag: a 60-pixel drag moves 3 pixels per event and
			// ends exactly at x+dx.
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 20f, y + dy * i / 20f);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	private static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void baseTilesAreFetchedDrawnAndCached() {
		CNMKMapView map = open();
		assertEquals(10, map.getZoomLevel());
		// Grey (200,200,200) at the centre is the base tile colour.
		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
		File cache = new File(CNMKAPImgr.getMgr().getAbsolutePath(), "zhmapcache");
		// Cached tile files begin with the zoom and end in .map, so this lists the zoom-10 tiles.
		String[] tiles = cache.list((dir, name) -> name.startsWith("10_") && name.endsWith(".map"));
		assertTrue(tiles.length > 0);

		// After the language switch, moving the map makes it draw tiles again; the English ones
		// show as (200,200,240).
		map.mMgr.changeLanguage("en");
		map.getController().setCenter(new GeoPoint(28230000, 112950000));
		StandIn.waitFor(() -> near(centre(map), 200, 200, 240));
	}

	/** Centres the map here and gives its tiles time to come and be cached. */
	private static void centreAndLoad(CNMKMapView map, GeoPoint place) throws Exception {
		map.getController().setCenter(place);
		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
		// Gives the tile threads time to write their files; the empty wait then runs the
		// main-thread work they posted.
		Thread.sleep(500);
		StandIn.waitFor(() -> true);
	}

	@Test
	public void aFullTileCacheOpenedAgainKeepsTheTilesSeenLast() throws Exception {
		// 512 tiles from earlier runs, far from here: the disk cache (in the app's files, as
		// there is no SD card) is full.
		File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zhmapcache");
		cache.mkdirs();
		for (int i = 0; i < 512; i++) {
			// Empty zoom-17 files named like tiles fill the cache to 512 entries before the map
			// first opens.
			new File(cache, "17_" + i + "_0.map").createNewFile();
		}
		ActivityController<MapScreen> first = Robolectric.buildActivity(MapScreen.class).setup();
		CNMKMapView map = first.get().map;
		map.setHotPoint(false);
		map.setTraffic(false);
		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
		Thread.sleep(500);
		StandIn.waitFor(() -> true);
		// Taken after the first place has loaded, so seen below holds only what the second place
		// added.
		List<String> here = List.of(cache.list());
		centreAndLoad(map, new GeoPoint(28230000, 112950000));
		String[] seen = cache.list((dir, name) -> !here.contains(name));
		first.pause().stop().destroy();
		CNMKMapView again = open();
		StandIn.waitFor(() -> near(centre(again), 200, 200, 200));
		// A third place forces more writes into a full cache; the files from the place seen last
		// must survive whatever is removed.
		centreAndLoad(again, new GeoPoint(31230000, 121470000));
		// The tiles of the place seen last before the map closed are still there.
		for (String name : seen) {
			assertTrue(name, new File(cache, name).exists());
		}
	}

	@Test
	public void trafficAndHotPointsShowAndGoEachOnItsOwn() {
		CNMKMapView map = open();
		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
		map.setTraffic(true);
		StandIn.waitFor(() -> near(centre(map), 100, 200, 100));
		map.setHotPoint(true);
		// Traffic alone gives green (100,200,100), both layers (165,100,50) and hot points alone
		// (215,100,100), so each layer can be seen going separately.
		StandIn.waitFor(() -> near(centre(map), 165, 100, 50));
		map.setTraffic(false);
		StandIn.waitFor(() -> near(centre(map), 215, 100, 100));
		map.setHotPoint(false);
		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
	}

	/**
	 * Whether the view's corners, the middles of its sides and its centre (so every tile in view)
	 * are close to the colour.
	 */
	private static boolean everywhereNear(View view, int r, int g, int b) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// One pixel in from each edge, plus the middle: nine points in all.
		for (int x : new int[] { 1, view.getWidth() / 2, view.getWidth() - 2 }) {
			for (int y : new int[] { 1, view.getHeight() / 2, view.getHeight() - 2 }) {
				if (!near(bitmap.getPixel(x, y), r, g, b)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void trafficStaysOnEveryTileWhenZoomingInAndOut() {
		CNMKMapView map = open();
		map.setTraffic(true);
		// Zooms in and back twice; after every change the whole view, not just the centre, must be
		// green again.
		for (int zoom : new int[] { 10, 11, 10, 11, 10 }) {
			map.getController().setZoomLevel(zoom);
			StandIn.waitFor(() -> everywhereNear(map, 100, 200, 100));
		}
		map.setTraffic(false);
	}

	@Test
	public void dragZoomAndCentreMoveTheProjection() throws Exception {
		CNMKMapView map = open();
		CNMKMapView.Projection projection = map.getProjection();
		int cx = map.getWidth() / 2;
		int cy = map.getHeight() / 2;
		// The geo point under the centre before any move, followed through each change below.
		GeoPoint before = projection.fromPixels(cx, cy);

		drag(map, cx, cy, 60, 40);
		Point moved = projection.toPixels(before, null);
		// A drag of (60,40) moves the same point by (60,40) on screen, within 2 pixels.
		assertTrue(Math.abs(moved.x - (cx + 60)) <= 2 && Math.abs(moved.y - (cy + 40)) <= 2);

		map.setBuiltInZoomControls(true);
		ViewGroup zoom = (ViewGroup) map.getChildAt(0);
		// Child 0 of the map is the zoom control group, and its second button zooms in.
		zoom.getChildAt(1).performClick();
		assertEquals(11, map.getZoomLevel());
		Point zoomed = projection.toPixels(before, null);
		// Zooming in about the centre doubles each offset from it: 60 becomes 120 and 40 becomes
		// 80, within 3 pixels.
		assertTrue(Math.abs(zoomed.x - (cx + 120)) <= 3 && Math.abs(zoomed.y - (cy + 80)) <= 3);
		map.getController().setZoomLevel(18);
		// Level 18 is refused, and the zoom stays at 11.
		assertEquals(11, map.getZoomLevel());

		GeoPoint place = new GeoPoint(28230000, 112950000);
		map.getController().setCenter(place);
		// setCenter puts the point exactly on the centre pixel; the way back is allowed 2000 units
		// of error.
		assertEquals(new Point(cx, cy), projection.toPixels(place, null));
		GeoPoint back = projection.fromPixels(cx, cy);
		assertTrue(Math.abs(back.lat - place.lat) < 2000 && Math.abs(back.lon - place.lon) < 2000);

		StandIn.waitFor(() -> near(centre(map), 200, 200, 200));
		// The target is 150 pixels right of and 100 above the centre, so both its lat and its lon
		// exceed place's.
		GeoPoint target = projection.fromPixels(cx + 150, cy - 100);
		map.getController().animateTo(target);
		boolean diagonal = false;
		Point p = projection.toPixels(target, null);
		// Each main-thread task, the animation's timer ticks and the tile results between them,
		// runs 10 ms of the main clock after the one before.
		for (int i = 0; i < 500 && (Math.abs(p.x - cx) > 2 || Math.abs(p.y - cy) > 2); i++) {
			Thread.sleep(10);
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				// Runs one task at a time and moves the clock 10 ms before each, so every
				// animation frame can be inspected.
				shadowOf(Looper.getMainLooper()).runOneTask();
				GeoPoint c = projection.fromPixels(cx, cy);
				// Set when some frame's centre lies strictly between start and target on both
				// axes, 2000 units clear of each; moving along one axis and then the other never
				// sets it.
				diagonal |= c.lat > place.lat + 2000 && c.lat < target.lat - 2000
						&& c.lon > place.lon + 2000 && c.lon < target.lon - 2000;
			}
			p = projection.toPixels(target, null);
		}
		assertTrue(Math.abs(p.x - cx) <= 2 && Math.abs(p.y - cy) <= 2);
		assertTrue("the animation moves on both axes together", diagonal);
	}

	@Test
	public void aTapGoesToTheTopMostMarkerAndPinnedViewsFollowThePan() {
		CNMKMapView map = open();
		int cx = map.getWidth() / 2;
		int cy = map.getHeight() / 2;
		GeoPoint here = map.getProjection().fromPixels(cx, cy);
		GradientDrawable marker = new GradientDrawable();
		// The marker is 20 wide and 30 high. With the bottom-centre anchor, below covers x from
		// cx-10 to cx+10 and above from cx-5 to cx+15, both from cy-30 to cy.
		marker.setSize(20, 30);
		Markers below = new Markers(marker, here);
		Markers above = new Markers(marker, map.getProjection().fromPixels(cx + 5, cy));
		map.getOverlays().add(below);
		map.getOverlays().add(above);

		tap(map, cx - 8, cy - 10);
		assertEquals(List.of(), above.tapped);
		assertEquals(List.of("item0"), below.tapped);
		// cx+2 lies under both markers and goes to above, the overlay added last; below gets
		// nothing more.
		tap(map, cx + 2, cy - 10);
		assertEquals(List.of("item0"), above.tapped);
		assertEquals(1, below.tapped.size());
		// 40 pixels under the points is outside both markers, so no overlay takes the tap.
		tap(map, cx, cy + 40);
		assertEquals(1, above.tapped.size());
		assertEquals(1, below.tapped.size());

		TextView balloon = new TextView(map.getContext());
		balloon.setText("气泡");
		map.addView(balloon, CNMKMapView.newLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, here, CNMKMapView.LayoutParams_BOTTOM_CENTER));
		StandIn.waitFor(() -> balloon.getWidth() > 0);
		// Pinned with BOTTOM_CENTER, the view's bottom sits on the point's row and its middle on
		// the point's column.
		assertEquals(cy, balloon.getBottom());
		assertEquals(cx, (balloon.getLeft() + balloon.getRight()) / 2, 1);
		drag(map, cx, cy, -70, 30);
		// The drag moves the view with the map: down 30 and left 70, within 3 pixels.
		StandIn.waitFor(() -> balloon.getBottom() == cy + 30);
		assertEquals(cx - 70, (balloon.getLeft() + balloon.getRight()) / 2, 3);
	}

	@Test
	public void aLocationFixIsDrawnOnTheMap() {
		MapScreen screen = Robolectric.buildActivity(MapScreen.class).setup().get();
		CNMKMapView map = screen.map;
		map.setHotPoint(false);
		map.setTraffic(false);
		// The double constructor takes degrees; centring the map there puts the location mark on
		// the centre pixel.
		GeoPoint fix = new GeoPoint(28.2, 112.9);
		map.getController().setCenter(fix);
		screen.startBaiduLocation();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(28.2);
		location.setLongitude(112.9);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// The mark's blue (30,100,230) is at the centre but not 40 pixels to the right, so it does
		// not spread that far.
		StandIn.waitFor(() -> near(centre(map), 30, 100, 230));
		assertEquals(28.2, CNMKAPImgr.getMgr().getLocationManager().getCurLocationInfo().getLatitude(), 1e-6);
		assertFalse(near(pixel(map, map.getWidth() / 2 + 40, map.getHeight() / 2), 30, 100, 230));

		// Let go while started, the location manager takes no more fixes from either source.
		CNMKLocationManager locations = CNMKAPImgr.getMgr().getLocationManager();
		// After unInit, fixes from GPS and then from the network provider, with the looper
		// drained, leave no current location.
		locations.unInit();
		shadowOf(manager).simulateLocation(location);
		location.setProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(locations.getCurLocationInfo());
	}

	@Test
	public void oneFragmentShowsItsMapCentredOnItsPoint() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new OneFragment()).commit();
		// Runs the commit now, so the fragment's view and its map exist for findViewById.
		host.getSupportFragmentManager().executePendingTransactions();
		CNMKMapView map = (CNMKMapView) host.findViewById(R.id.cnmapView);
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		// GeoPoint ints are millionths of a degree, hence the division.
		assertEquals(31.23053, centre.lat / 1e6, 0.01);
		assertEquals(121.47379, centre.lon / 1e6, 0.01);
		// Waits for an opaque centre of any colour other than (226,226,226).
		StandIn.waitFor(() -> Color.alpha(centre(map)) == 255 && !near(centre(map), 226, 226, 226));
	}
}
