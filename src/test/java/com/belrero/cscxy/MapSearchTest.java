/*
 * Runs the map SDK's searches under Robolectric, one test per kind of search. setUp must run in a
 * fixed order: start StandIn and the SDK, build a map view so the service addresses are read, and
 * wait until handInit reports permission state 0. Only then does it register the Results listener
 * and take the search manager. Each search call returns an id, and Results.await blocks until a
 * callback with that id has been recorded. The test then reads the entry by position: 0 result, 1
 * id, 2 success flag, 3 message. The driving test also draws the route on a laid-out map view and
 * checks pixels and marker positions.
 */
package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.CNMKSearchMgr;
import vallavia.cenmapsdk.android.control.ICNMKGeneralListener;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayRoute;
import vallavia.cenmapsdk.android.search.*;
import vallavia.cenmapsdk.android.search.driver.*;
import vallavia.cenmapsdk.android.search.poi.*;

/**
 * The map SDK's searches as a caller uses them: the SDK started with a listener, a search started
 * on CNMKSearchMgr, its result handed to the listener added to CNMKSearch; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	/** Keeps every result handed on, with its id, success flag and message. */
	static class Results implements ICNMKSearchListener {
		/**
		 * Entries are kept in arrival order and never removed during a test, as arrays {result,
		 * id, ok, msg}. Tests read them by index, so the order built in add must not change.
		 */
		final List<Object[]> got = new ArrayList<Object[]>();

		/**
		 * The int id is boxed into the Object array, which is why find casts g[1] back to Integer
		 * before comparing.
		 */
		void add(Object result, int id, boolean ok, String msg) {
			got.add(new Object[] { result, id, ok, msg });
		}

		/**
		 * Waits through StandIn.waitFor until some callback has recorded this id, then looks the
		 * entry up again to return it. The id is the value the CNMKSearchMgr call returned, so
		 * await returns only once that search has answered, whether it succeeded or failed.
		 */
		Object[] await(int id) {
			StandIn.waitFor(() -> find(id) != null);
			return find(id);
		}

		/**
		 * Scans from the oldest entry and returns the first one with a matching id, or null when
		 * none has arrived yet; null is exactly the condition await keeps waiting on.
		 */
		Object[] find(int id) {
			for (Object[] g : got) {
				if ((Integer) g[1] == id) {
					return g;
				}
			}
			return null;
		}

		/**
		 * All ten callbacks go through add with the same layout, so await needs no knowledge of
		 * the search kind; each test casts element 0 to the result type it expects.
		 */
		public void onGetPoiResult(CNMKPoiResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetGeoCodingResult(CNMKGeocodingResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetReverseGeoCodingResult(CNMKReverseGeocodingResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetCategorySearchResult(CNMKCategoryResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetTransitCityResult(CNMKCityResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetDriverRouteResult(CNMKDriveRouteResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetEncryptionResult(CNMKEncryptionResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetCityResult(CNMKCityResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetAdminResult(CNMKAdminResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
		public void onGetPOIAroundResult(CNMKPOIAroundResult r, int id, boolean ok, String msg) { add(r, id, ok, msg); }
	}

	/**
	 * JUnit builds a new instance for every test method, so each test starts with an empty result
	 * list.
	 */
	Results results = new Results();
	CNMKSearchMgr search;
	CNMKMapView map;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		CNMKMapFragment.startSdk(RuntimeEnvironment.getApplication());
		// A map view's manager reads the service addresses (assets/cnmk_conf.properties).
		map = new CNMKMapView(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener write the state it receives. The value
		// -1 means no permission state has arrived yet.
		final int[] permission = { -1 };
		CNMKAPImgr.getMgr().handInit("key", new ICNMKGeneralListener() {
			public void onGetNetworkState(int state) {
			}

			public void onGetPermissionState(int state) {
				permission[0] = state;
			}
		});
		// Searches are set up only after the permission callback has delivered 0. This keeps every
		// test from starting a search before handInit has finished.
		StandIn.waitFor(() -> permission[0] == 0);
		// The listener goes on the searcher, while searches are started through the search
		// manager; every result a test sees arrives through this listener.
		CNMKAPImgr.getMgr().getSearcher().addSearchListener(results);
		search = CNMKAPImgr.getMgr().getSearchMgr();
	}

	@Test
	public void keyWordSearchPagesThroughThePlaces() {
		CNMKPoiKeyReqParam key = new CNMKPoiKeyReqParam();
		key.setKey("停车场");
		key.setPageCount(1);
		// The first page's reply reports two places over two pages, so a second page exists for
		// goToPoiPage to fetch.
		Object[] first = results.await(search.poiSearch(key));
		assertEquals(true, first[2]);
		CNMKPoiResult page1 = (CNMKPoiResult) first[0];
		assertEquals(2, page1.getNumPois());
		assertEquals(2, page1.getNumPages());
		assertEquals("五一广场停车场", ((CNMKPoiInfo) page1.getPois().get(0)).getName());

		// goToPoiPage is given the earlier result and the page number wanted. Its reply comes back
		// through the same listener, under the id this call returns.
		CNMKPoiResult page2 = (CNMKPoiResult) results.await(search.goToPoiPage(page1, 2))[0];
		assertEquals(2, page2.getPageIndex());
		assertEquals("火车站东停车场", ((CNMKPoiInfo) page2.getPois().get(0)).getName());
	}

	/** The first place of a point-of-interest reply, after checking the reply's success. */
	String firstPlace(int id) {
		// Fails the test on an unsuccessful reply before casting, so a failure shows as an
		// assertion rather than a ClassCastException or missing list entry.
		Object[] r = results.await(id);
		assertEquals(true, r[2]);
		return ((CNMKPoiInfo) ((CNMKPoiResult) r[0]).getPois().get(0)).getName();
	}

	@Test
	public void circleRectangleAndIdSearches() {
		CNMKPoiCircleReqParam circle = new CNMKPoiCircleReqParam();
		circle.setCircle(new GeoCircle(28.1955, 113.0115, 300));
		assertEquals("长沙火车站", firstPlace(search.poiSearchInCircle(circle)));

		CNMKPoiRectReqParam rect = new CNMKPoiRectReqParam();
		// The rectangle is given as two latitudes followed by two longitudes, here 28.18 and
		// 28.17, then 112.93 and 112.95.
		rect.setGeoRect(new GeoRect(28.18, 28.17, 112.93, 112.95));
		assertEquals("湖南大学", firstPlace(search.poiSearchInRect(rect)));

		CNMKPoiIdReqParam id = new CNMKPoiIdReqParam();
		id.setPOIid("P012");
		assertEquals("湖南省博物馆", firstPlace(search.poiSearchById(id)));
	}

	@Test
	public void failedSearchHandsOnTheServersMessage() {
		CNMKPoiIdReqParam id = new CNMKPoiIdReqParam();
		id.setPOIid("P999");
		// A failed search still reaches the listener: element 2 is false and element 3 carries the
		// server's message, which is compared verbatim.
		Object[] r = results.await(search.poiSearchById(id));
		assertEquals(false, r[2]);
		assertEquals("没有编号为P999的地点", r[3]);

		CNMKadminByPointReqParam beijing = new CNMKadminByPointReqParam();
		beijing.setGeoPoint(new GeoPoint(39.9, 116.4));
		// The same point is reused below as a route start. Here only the message is checked, for a
		// point outside every known area.
		assertEquals("该处不在已知的行政区内", results.await(search.adminByPoint(beijing))[3]);

		CNMKDriveRouteReqParam far = new CNMKDriveRouteReqParam();
		far.setStartPoint(new CNMKPlanNode(new GeoPoint(39.9, 116.4)));
		far.setEndPoint(new CNMKPlanNode(new GeoPoint(28.197, 112.98)));
		// The start point lies where no road is nearby, so the route search fails with a distance
		// message instead of returning a route.
		r = results.await(search.drivingSearch(far));
		assertEquals(false, r[2]);
		assertEquals("点附近3公里内没有道路", r[3]);
	}

	@Test
	public void searchesFailWhenTheServiceCannotBeReached() throws Exception {
		// An address that names no protocol: the request is never opened.
		System.setProperty("cscxy.server", System.getProperty("cscxy.server").substring("http://".length()));
		// Building a map view is what makes the manager read the addresses again (see setUp). The
		// changed property applies only from here on, and the search manager taken in setUp keeps
		// being used.
		new CNMKMapView(RuntimeEnvironment.getApplication());
		CNMKDriveRouteReqParam route = new CNMKDriveRouteReqParam();
		route.setStartPoint(new CNMKPlanNode(new GeoPoint(28.1701, 112.9651)));
		route.setEndPoint(new CNMKPlanNode(new GeoPoint(28.2149, 113.0101)));
		// await returns only once a callback arrives, so these checks also prove that an
		// unreachable service is reported, with the flag false, rather than left unanswered.
		assertEquals(false, results.await(search.drivingSearch(route))[2]);
		CNMKPoiKeyReqParam key = new CNMKPoiKeyReqParam();
		key.setKey("停车场");
		assertEquals(false, results.await(search.poiSearch(key))[2]);

		// A stand-in that has stopped: no reply at all.
		StandInServer gone = StandInServer.start(0);
		System.setProperty("cscxy.server", gone.url());
		gone.stop();
		new CNMKMapView(RuntimeEnvironment.getApplication());
		assertEquals(false, results.await(search.poiSearch(key))[2]);
		CNMKGeocodingReqParam address = new CNMKGeocodingReqParam();
		address.setAddr("湘雅医院");
		// Geocoding, reverse geocoding, nearby places and coordinate offset are each checked the
		// same way, so every kind of search reports failure through the listener.
		assertEquals(false, results.await(search.geocoding(address))[2]);
		CNMKReverseGeocodingReqParam point = new CNMKReverseGeocodingReqParam();
		point.setGeoPoint(new GeoPoint(28.1966, 112.9771));
		assertEquals(false, results.await(search.reverseGeocoding(point))[2]);
		CNMKPoiAroundReqParam around = new CNMKPoiAroundReqParam();
		around.setGeoPoint(new GeoPoint(28.1960, 113.0125));
		assertEquals(false, results.await(search.poiAround(around))[2]);
		CNMKEncryptionReqParam offset = new CNMKEncryptionReqParam();
		offset.getPt().add(new GeoPoint(28.1950, 113.0120));
		assertEquals(false, results.await(search.entryptionSearch(offset))[2]);
	}

	@Test
	public void geocodingAndReverseGeocoding() {
		CNMKGeocodingReqParam address = new CNMKGeocodingReqParam();
		address.setAddr("湘雅医院");
		// The chain casts element 0 to the geocoding result, then takes the first matched place
		// from its list.
		CNMKGeocodingInfo place = (CNMKGeocodingInfo) ((CNMKGeocodingResult) results
				.await(search.geocoding(address))[0]).getmGeoCodeinfos().get(0);
		assertEquals(new GeoPoint(28.2180, 112.9860), place.getGeoPoint());
		assertEquals("湘雅医院", place.getName());

		CNMKReverseGeocodingReqParam point = new CNMKReverseGeocodingReqParam();
		point.setGeoPoint(new GeoPoint(28.1966, 112.9771));
		CNMKReverseGeocodingInfo at = (CNMKReverseGeocodingInfo) ((CNMKReverseGeocodingResult) results
				.await(search.reverseGeocoding(point))[0]).getReverseGeoCodeinfos().get(0);
		assertEquals("五一大道", at.getRoadname());
		assertEquals("五一广场停车场", at.getRestname());
	}

	@Test
	public void administrativeAreasWithTheirOutlines() {
		CNMKadminByPointReqParam point = new CNMKadminByPointReqParam();
		point.setGeoPoint(new GeoPoint(28.1780, 112.9430));
		// setGeometry(1) makes the reply carry an outline, which is read below through getGeometry
		// as a list of points.
		point.setGeometry(1);
		CNMKAdminInfo area = (CNMKAdminInfo) ((CNMKAdminResult) results.await(search.adminByPoint(point))[0])
				.getAdminInfos().get(0);
		assertEquals("岳麓区", area.getAreaname());
		assertEquals(new GeoPoint(28.08, 112.80), area.getGeometry().get(0));

		CNMKadminByCircleReqParam circle = new CNMKadminByCircleReqParam();
		circle.setGeoCircle(new GeoCircle(28.19, 112.97, 1000));
		// A circle returns every area it touches, here two; the rectangle below is expected to
		// touch three.
		assertEquals(2, ((CNMKAdminResult) results.await(search.adminByCircle(circle))[0]).getAdminInfos().size());

		CNMKadminByRectReqParam rect = new CNMKadminByRectReqParam();
		rect.setGeoRect(new GeoRect(28.30, 28.10, 113.0, 113.05));
		assertEquals(3, ((CNMKAdminResult) results.await(search.adminByRect(rect))[0]).getAdminInfos().size());
	}

	@Test
	public void placesAroundAPointNearestFirst() {
		CNMKPoiAroundReqParam around = new CNMKPoiAroundReqParam();
		around.setGeoPoint(new GeoPoint(28.1960, 113.0125));
		around.setRadius(500);
		// The result list is a raw List, so each element is cast to CNMKPOIAroundInfo. The nearer
		// parking place must come before the station.
		List infos = ((CNMKPOIAroundResult) results.await(search.poiAround(around))[0]).getPoiByAroundInfo();
		assertEquals(2, infos.size());
		assertEquals("火车站东停车场", ((CNMKPOIAroundInfo) infos.get(0)).getName());
		assertEquals("长沙火车站", ((CNMKPOIAroundInfo) infos.get(1)).getName());
	}

	@Test
	public void coordinateOffsetThereAndBack() {
		CNMKEncryptionReqParam there = new CNMKEncryptionReqParam();
		there.getPt().add(new GeoPoint(28.1950, 113.0120));
		GeoPoint offset = (GeoPoint) ((CNMKEncryptionResult) results.await(search.entryptionSearch(there))[0])
				.getPt().get(0);
		// GeoPoint.lat holds degrees times one million: 28.1950 becomes 28195000. The offset must
		// therefore move the latitude by more than 1000 units, that is 0.001 degrees.
		assertTrue(Math.abs(offset.lat - 28195000) > 1000);

		CNMKEncryptionReqParam back = new CNMKEncryptionReqParam();
		back.getPt().add(offset);
		// Type 1 asks for the reverse conversion. The round trip must land within 20 units,
		// 0.00002 degrees, of 28195000 and 113012000.
		back.setType(1);
		GeoPoint again = (GeoPoint) ((CNMKEncryptionResult) results.await(search.entryptionSearch(back))[0])
				.getPt().get(0);
		assertEquals(28195000, again.lat, 20);
		assertEquals(113012000, again.lon, 20);
	}

	@Test
	public void cityAndCategoryLists() {
		CNMKCityResult provinces = (CNMKCityResult) results.await(search.cityListSearch())[0];
		assertEquals("湖南省", ((CNMKAdminInfo) provinces.getCityList().get(0)).getAreaname());
		// The province code "430000" taken from the first list selects the cities beneath it.
		CNMKCityResult cities = (CNMKCityResult) results.await(search.subCityListSearch("430000", 1))[0];
		assertEquals(4, cities.getCityList().size());
		assertEquals("长沙市", ((CNMKAdminInfo) cities.getCityList().get(0)).getAreaname());

		CNMKCategoryResult top = (CNMKCategoryResult) results.await(search.categoryListSearch())[0];
		assertEquals("交通设施", top.getCategoryNames().get(0));
		CNMKCategoryResult sub = (CNMKCategoryResult) results.await(search.categoryListSearch(1))[0];
		// assertEquals uses List.equals, so getCategoryIds must hold the Integers 101, 102 and 103
		// in exactly this order.
		assertEquals(List.of(101, 102, 103), sub.getCategoryIds());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drivingRouteThroughAViaPointDrawnWithItsMarkers() {
		CNMKDriveRouteReqParam req = new CNMKDriveRouteReqParam();
		req.setStartPoint(new CNMKPlanNode("起点", new GeoPoint(28.1701, 112.9651)));
		req.getViaPoint().add(new CNMKPlanNode(new GeoPoint(28.2149, 112.9649)));
		req.setEndPoint(new CNMKPlanNode("终点", new GeoPoint(28.2149, 113.0101)));
		Object[] r = results.await(search.drivingSearch(req));
		assertEquals(true, r[2]);
		CNMKRoute route = (CNMKRoute) ((CNMKDriveRouteResult) r[0]).getRoutes().get(0);
		assertEquals(9.41, route.getDistsum().getValue(), 0.05);
		assertEquals(2, route.getStepList().size());
		assertEquals("湘江中路", route.getIndexRouteStep(0).getChiRoadName());
		assertEquals("右转", route.getIndexRouteStep(1).getAction());

		// A real activity gives the map a window, so it gets laid out. The wait for a non-zero
		// width makes sure the projection and the bitmap size are meaningful before the overlay is
		// added.
		Activity screen = Robolectric.setupActivity(Activity.class);
		CNMKMapView view = new CNMKMapView(screen);
		screen.setContentView(view);
		view.getController().setZoomLevel(13);
		StandIn.waitFor(() -> view.getWidth() > 0);
		CNMKOverlayRoute overlay = new CNMKOverlayRoute(view);
		view.getOverlays().add(overlay);
		// The count is taken before setData, so the three views the overlay adds can be checked.
		// The end marker is read as the first child of the second added view.
		int children = view.getChildCount();
		overlay.setData(route);
		assertEquals(children + 3, view.getChildCount());
		ImageView endMarker = (ImageView) ((ViewGroup) view.getChildAt(children + 1)).getChildAt(0);
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Moved, the map draws the route anew and takes its markers along.
		view.getController().setCenter(new GeoPoint(28.19, 112.985));
		view.draw(new Canvas(shot));
		// Waits for the marker's pending layout to finish, so its left, width and bottom already
		// reflect the new centre.
		StandIn.waitFor(() -> !endMarker.isLayoutRequested());
		// A point along the route. Its pixel in the drawn bitmap must have the route's line
		// colour.
		Point onRoad = view.getProjection().toPixels(new GeoPoint(28.19, 112.965), null);
		assertEquals(Color.rgb(48, 96, 224), shot.getPixel(onRoad.x, onRoad.y));
		Point end = view.getProjection().toPixels(req.getEndPoint().getPos(), null);
		// The marker is placed by its bottom centre: its horizontal middle and bottom edge must
		// fall on the end point's pixel.
		assertEquals(end.x, endMarker.getLeft() + endMarker.getWidth() / 2);
		assertEquals(end.y, endMarker.getBottom());

		// One marker set given a new route: the old markers leave the map, the new ones follow it.
		CNMKRouteMarkerPoint markers = new CNMKRouteMarkerPoint();
		// Building and then deleting one set of markers gives the baseline child count used in the
		// next check.
		markers.initViaPoint(route.getViaNodeList(), view);
		markers.deleteViaPoint(view);
		children = view.getChildCount();
		// A copy of the first two via nodes is taken, rather than a subList view of the route's
		// own list.
		ArrayList<CNMKPlanNode> ends = new ArrayList<CNMKPlanNode>(route.getViaNodeList().subList(0, 2));
		markers.initViaPoint(ends, view);
		assertEquals(children - 1, view.getChildCount());
		view.getController().setCenter(new GeoPoint(28.20, 112.99));
		// After the centre moves, reloadRouteMarkerPoint repositions the markers. The start
		// marker, first child of the second-to-last view, must have its layout x plus half its
		// image width on the start point's projected x.
		markers.reloadRouteMarkerPoint(view);
		ImageView start = (ImageView) ((ViewGroup) view.getChildAt(view.getChildCount() - 2)).getChildAt(0);
		assertEquals(view.getProjection().toPixels(ends.get(0).getPos(), null).x,
				((AbsoluteLayout.LayoutParams) start.getLayoutParams()).x + start.getDrawable().getIntrinsicWidth() / 2);
	}
}
