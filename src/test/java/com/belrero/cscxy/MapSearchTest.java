package com.belrero.cscxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.control.CNMKSearchMgr;
import vallavia.cenmapsdk.android.control.ICNMKGeneralListener;
import vallavia.cenmapsdk.android.map.CNMKMapFragment;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.search.*;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;

/**
 * The map SDK's searches as a caller uses them: the SDK started with a listener, a search started
 * on CNMKSearchMgr, its result handed to the listener added to CNMKSearch; against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	/** Keeps every result handed on, with its id, success flag and message. */
	static class Results implements ICNMKSearchListener {
		final List<Object[]> got = new ArrayList<Object[]>();

		void add(Object result, int id, boolean ok, String msg) {
			got.add(new Object[] { result, id, ok, msg });
		}

		Object[] await(int id) {
			StandIn.waitFor(() -> find(id) != null);
			return find(id);
		}

		Object[] find(int id) {
			for (Object[] g : got) {
				if ((Integer) g[1] == id) {
					return g;
				}
			}
			return null;
		}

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
	 * SAX parsers as Android makes them: namespace-aware from the start, so they hand on each
	 * element's local name (which the SDK's parsers match on); the JVM's are not by default.
	 */
	public static class AndroidSax extends SAXParserFactory {
		private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public AndroidSax() {
			jvm.setNamespaceAware(true);
		}

		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jvm.newSAXParser();
		}

		public void setFeature(String name, boolean value) throws ParserConfigurationException,
				SAXNotRecognizedException, SAXNotSupportedException {
			jvm.setFeature(name, value);
		}

		public boolean getFeature(String name) throws ParserConfigurationException,
				SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}

	Results results = new Results();
	CNMKSearchMgr search;
	CNMKMapView map;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSax.class.getName());
		CNMKMapFragment.startSdk(RuntimeEnvironment.getApplication());
		// A map view's manager reads the service addresses (assets/cnmk_conf.properties).
		map = new CNMKMapView(RuntimeEnvironment.getApplication());
		final int[] permission = { -1 };
		CNMKAPImgr.getMgr().handInit("key", new ICNMKGeneralListener() {
			public void onGetNetworkState(int state) {
			}

			public void onGetPermissionState(int state) {
				permission[0] = state;
			}
		});
		StandIn.waitFor(() -> permission[0] == 0);
		CNMKAPImgr.getMgr().getSearcher().addSearchListener(results);
		search = CNMKAPImgr.getMgr().getSearchMgr();
	}

	@Test
	public void keyWordSearchPagesThroughThePlaces() {
		CNMKPoiKeyReqParam key = new CNMKPoiKeyReqParam();
		key.setKey("停车场");
		key.setPageCount(1);
		Object[] first = results.await(search.poiSearch(key));
		assertEquals(true, first[2]);
		CNMKPoiResult page1 = (CNMKPoiResult) first[0];
		assertEquals(2, page1.getNumPois());
		assertEquals(2, page1.getNumPages());
		assertEquals("五一广场停车场", ((CNMKPoiInfo) page1.getPois().get(0)).getName());

		CNMKPoiResult page2 = (CNMKPoiResult) results.await(search.goToPoiPage(page1, 2))[0];
		assertEquals(2, page2.getPageIndex());
		assertEquals("火车站东停车场", ((CNMKPoiInfo) page2.getPois().get(0)).getName());
	}
}
