/*
 * Tests BusinessNetPointActivity, a pager of six service-point lists, and the screens it opens:
 * the general map centred on one place and a brigade's squad list. Expected values are read from
 * the data the server serves through PlaceService.places. rows() waits until a page's list holds
 * exactly as many data rows as that data, so every check reads a fully loaded list. Rows are made
 * through the adapter's getView, passing an old row back in where a test needs to see recycling.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrero.adapter.OptimalFragmentAdapter;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.PlaceService;
import standin.StandInServer;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

@RunWith(RobolectricTestRunner.class)
public class ServicePointsTest {

	/**
	 * Parallel with TABS: index i is both the server's place kind and the tab for pager page i.
	 */
	private static final String[] KINDS = { "kuaipei", "stop", "hospital", "jkkc", "cgs", "dadui" };
	private static final int[] TABS = { R.id.rbQuickPay, R.id.rbPark, R.id.rbHospital,
			R.id.rbDrivingTest, R.id.rbDMV, R.id.rbDetachment };

	private StandInServer server;
	/**
	 * Built fresh in setUp, so every test starts on the first tab.
	 */
	private BusinessNetPointActivity screen;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		screen = Robolectric.buildActivity(BusinessNetPointActivity.class).setup().get();
	}

	private JsonObject place(String kind, int i) throws Exception {
		return PlaceService.places(server, kind).get(i).getAsJsonObject();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list in this view once it holds this many rows. */
	private static ListView rows(Supplier<View> root, int count) {
		// A one-element array carries the found list out of the lambda.
		ListView[] list = new ListView[1];
		StandIn.waitFor(() -> {
			View v = root.get();
			// A missing view, such as a fragment not made yet, just keeps the wait going.
			if (v == null) {
				return false;
			}
			View plain = v.findViewById(R.id.lvRoad);
			// A page uses either a plain lvRoad list or a pull-to-refresh prlvbase, whose inner
			// list is the one counted.
			list[0] = plain != null ? (ListView) plain
					: ((PullToRefreshListView) v.findViewById(R.id.prlvbase)).getRefreshableView();
			// Header and footer rows are left out, so only data rows are compared with count.
			return list[0].getCount() - list[0].getHeaderViewsCount() - list[0].getFooterViewsCount() == count;
		});
		return list[0];
	}

	private ListView page(int i) throws Exception {
		ViewPager pager = screen.findViewById(R.id.pager);
		return rows(() -> {
			// The adapter may not have made fragment i yet, and null then tells rows() the page is
			// not ready.
			Fragment f = ((OptimalFragmentAdapter) pager.getAdapter()).getFragment(i);
			return f == null ? null : f.getView();
		}, PlaceService.places(server, KINDS[i]).size());
	}

	@Test
	public void tabsAndSwipesSwitchTheSixListsAndEachShowsItsPlaces() throws Exception {
		ViewPager pager = screen.findViewById(R.id.pager);
		for (int i = 0; i < TABS.length; i++) {
			((RadioButton) screen.findViewById(TABS[i])).performClick();
			// Each tab click must move the pager to the same index.
			assertEquals(i, pager.getCurrentItem());
			ListView list = page(i);
			// Data row 0 sits after the header rows, so its position is offset by the header
			// count.
			View row = list.getAdapter().getView(0 + list.getHeaderViewsCount(), null, list);
			JsonObject first = place(KINDS[i], 0);
			// The brigade page (i = 5) shows only a name in a simple android.R.id.text1 row, so
			// address and phone checks are skipped.
			if (i == 5) {
				assertEquals(first.get("name").getAsString(), text(row, android.R.id.text1));
				continue;
			}
			assertEquals(first.get("name").getAsString(), text(row, R.id.tvName));
			// Address and phone are shown with the prefixes 地址： and 电话： before the server values.
			assertEquals("地址：" + first.get("address").getAsString(), text(row, R.id.tvAddress));
			assertEquals("电话：" + first.get("phone").getAsString(), text(row, R.id.tvPhone));
		}
		// Moving the pager directly must check the matching tab: page 4 is rbDMV.
		pager.setCurrentItem(4);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbDMV)).isChecked());
	}

	@Test
	public void phoneButtonDialsItsOwnRowsNumberEvenInARecycledRow() throws Exception {
		ListView list = page(0);
		View row = list.getAdapter().getView(0 + list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.btnPhone).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + place("kuaipei", 0).get("phone").getAsString(), call.getDataString());

		// The second point has no phone: its row, made from the first one's, calls nobody.
		row = list.getAdapter().getView(1 + list.getHeaderViewsCount(), row, list);
		assertEquals("暂无电话", text(row, R.id.btnPhone));
		row.findViewById(R.id.btnPhone).performClick();
		// Null means the click started no activity at all.
		assertNull(shadowOf(screen).getNextStartedActivity());
		row = list.getAdapter().getView(2 + list.getHeaderViewsCount(), row, list);
		// A third point with a phone gets the dial label back in the same reused row.
		assertEquals("拨打电话", text(row, R.id.btnPhone));
	}

	@Test
	public void mapButtonAndRowTapOpenTheMapOnThePlaceWithItsKind() throws Exception {
		ListView list = page(0);
		list.getAdapter().getView(0 + list.getHeaderViewsCount(), null, list).findViewById(R.id.btnToMap).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(GenalMapActivity.class.getName(), map.getComponent().getClassName());
		JsonObject first = place("kuaipei", 0);
		// Pairs of intent extra and JSON field, e.g. the map's "lat" must equal the place's
		// "latitude".
		for (String[] key : new String[][] { { "lat", "latitude" }, { "lon", "longitude" },
				{ "name", "name" }, { "address", "address" }, { "phone", "phone" } }) {
			assertEquals(first.get(key[1]).getAsString(), map.getStringExtra(key[0]));
		}
		// Quick-pay points open the map with maker "M003", driving-test points with "M006".
		assertEquals("M003", map.getStringExtra("maker"));

		((RadioButton) screen.findViewById(R.id.rbDrivingTest)).performClick();
		list = page(3);
		// Clicking the whole row at position 1 opens the map for the second driving-test point, as
		// the map button does.
		list.performItemClick(list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list), 1, 1);
		map = shadowOf(screen).getNextStartedActivity();
		assertEquals(place("jkkc", 1).get("name").getAsString(), map.getStringExtra("name"));
		assertEquals("M006", map.getStringExtra("maker"));
	}

	/** A finger down and up at this point, a second after the last, so no two make a double tap. */
	private static void tap(View v, Point p) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Both events share downTime t, with the up 50 ms later.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** The colour the map shows at this pixel. */
	private static int pixel(View v, Point p) {
		// A new bitmap of the view's size on every call; the whole view is drawn so any pixel can
		// be sampled.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot.getPixel(p.x, p.y);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapCentresOnThePlaceWithItsKindsMarkerAndABalloonThatTapsHideShowAndDial() throws Exception {
		ListView list = page(0);
		list.getAdapter().getView(0 + list.getHeaderViewsCount(), null, list).findViewById(R.id.btnToMap).performClick();
		GenalMapActivity map = Robolectric.buildActivity(GenalMapActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		JsonObject first = place("kuaipei", 0);
		GeoPoint at = new GeoPoint(first.get("latitude").getAsDouble(), first.get("longitude").getAsDouble());
		CNMKMapView view = map.findViewById(R.id.cnmapView);
		// Waits for layout to give the view a width and for the projection to place the point,
		// neither of which is ready right after setup.
		StandIn.waitFor(() -> view.getWidth() > 0 && view.getProjection().toPixels(at, null) != null);
		Point p = view.getProjection().toPixels(at, null);
		// The place must sit exactly at the view's centre, for example x = 160 in a view 320 wide.
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), p);
		// The map opens on a place at level 15.
		assertEquals(15, view.getZoomLevel());

		// The balloon is the parent of its name text, so its visibility is read there.
		View balloon = (View) map.findViewById(R.id.tvName).getParent();
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals(first.get("name").getAsString(), text(balloon, R.id.tvName));
		assertEquals("地址：" + first.get("address").getAsString(), text(balloon, R.id.tvAddress));
		assertEquals("电话：" + first.get("phone").getAsString(), text(balloon, R.id.tvPhone));

		// A tap at (10, 10), away from the marker, hides the balloon.
		tap(view, new Point(10, 10));
		assertEquals(View.GONE, balloon.getVisibility());
		// 5 px above the anchor is where the marker's colour is expected, and a tap there shows
		// the balloon again.
		Point marker = new Point(p.x, p.y - 5);
		assertEquals(0xFFFDD835, pixel(view, marker)); // ic_map_pay, the quick-pay points' icon
		tap(view, marker);
		assertEquals(View.VISIBLE, balloon.getVisibility());

		balloon.findViewById(R.id.tvPhone).performClick();
		assertEquals("tel:" + first.get("phone").getAsString(), shadowOf(map).getNextStartedActivity().getDataString());
	}

	private DetachmentActivity brigade(Intent intent) {
		// Built from the given intent, and its title must show the intent's "name" extra in every
		// case, the refusal included.
		DetachmentActivity squads = Robolectric.buildActivity(DetachmentActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("name"), text(squads.getWindow().getDecorView(), R.id.base_title));
		return squads;
	}

	@Test
	public void brigadeOpensItsSquadsOrTheEmptyStateOrTheServersRefusal() throws Exception {
		((RadioButton) screen.findViewById(R.id.rbDetachment)).performClick();
		ListView list = page(5);
		list.performItemClick(list.getAdapter().getView(0 + list.getHeaderViewsCount(), null, list), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetachmentActivity.class.getName(), open.getComponent().getClassName());
		DetachmentActivity squads = brigade(open);
		// The first brigade must show two squads.
		ListView squadList = rows(() -> squads.findViewById(R.id.base_frame), 2);
		assertEquals("东湖中队", text(squadList.getAdapter().getView(squadList.getHeaderViewsCount(), null, squadList), R.id.tvName));
		// Turned, the screen is made again with its squads.
		ActivityController<DetachmentActivity> turned = Robolectric.buildActivity(DetachmentActivity.class, open).setup();
		// recreate rebuilds the activity as a configuration change would, and the new instance
		// must load its two squads again.
		turned.recreate();
		rows(() -> turned.get().findViewById(R.id.base_frame), 2);

		// The third brigade in the data has no squads, so the empty-state view shows 暂无数据.
		DetachmentActivity none = brigade(new Intent().putExtra("name", place("dadui", 2).get("name").getAsString()));
		StandIn.waitFor(() -> "暂无数据".equals(text(none.getWindow().getDecorView(), R.id.base_state_text)));
		assertEquals(View.VISIBLE, none.findViewById(R.id.base_state).getVisibility());

		// A brigade name the server refuses: its message names the brigade and appears as a toast.
		brigade(new Intent().putExtra("name", "星沙大队"));
		StandIn.waitFor(() -> "没有名为“星沙大队”的大队".equals(ShadowToast.getTextOfLatestToast()));
	}
}
