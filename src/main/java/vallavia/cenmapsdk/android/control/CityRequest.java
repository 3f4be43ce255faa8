/*
 * Builds the citylist URL, then run() fetches and parses the reply with this object as the SAX
 * handler and reports with MSG_CITY_RESULT. The static fetch is shared with CategoryRequest: it
 * reads the whole reply through HttpSession, cuts it after the closing response tag and hands it
 * to a SAX parser. While parsing, city holds the entry being read, and lon holds the longitude
 * until its lat arrives.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKAdminInfo;
import vallavia.cenmapsdk.android.search.CNMKCityResult;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Task for the city list: the provinces (empty province id) or one page of a province's cities.
 * run() fetches citylist.xml, parses the reply into result and sends MSG_CITY_RESULT with
 * requestId. Reply: {@code <response><result><statusCode>120000</statusCode><errorMsg/>
 * <pageNumber/><totalPages/><city><adcode/><name/><province/><lon/><lat/></city>...</result>
 * </response>}.
 */
class CityRequest extends DefaultHandler implements Task {
	int requestId = 0;
	CNMKCityResult result = null;
	boolean success = false;
	String errorMessage = null;
	String requestUrl = null;
	/**
	 * Non-null only between <city> and </city>; child tags outside a city entry are skipped.
	 */
	private CNMKAdminInfo city = null;
	private StringBuilder text = new StringBuilder();
	/**
	 * Held from <lon> until the next <lat>, so each city's lon must come before its lat, as it
	 * does in the reply.
	 */
	private double lon;

	void buildRequest(String provinceId, int pageIndex) {
		String q = "language=0";
		// An empty id asks for the province list and ignores pageIndex. With province "43" and
		// page 2 the query is "language=0&province=43&pageNumber=2&pageCount=" followed by the
		// search manager's page capacity.
		if (!provinceId.equals("")) {
			q += "&province=" + provinceId + "&pageNumber=" + pageIndex + "&pageCount="
					+ CNMKSearchMgr.getPoiPageCapacity();
		}
		requestUrl = CNMKSearchMgr.buildRequestUrl(q, "", "citylist");
	}

	/**
	 * Fetches url and parses the reply, cut at its closing response tag, with handler. Returns the
	 * failure's text, or null.
	 */
	static String fetch(String url, DefaultHandler handler) {
		try {
			HttpSession session = new HttpSession();
			session.open(url);
			session.readResponse();
			// Decodes only the first getLength() bytes of the session's buffer, as UTF-8.
			String xml = new String(session.getBytes(), 0, session.getLength(), "UTF-8");
			// 11 is the length of "</response>", so the cut keeps the tag and drops anything after
			// it.
			xml = xml.substring(0, xml.indexOf("</response>") + 11);
			SAXParserFactory.newInstance().newSAXParser()
					.parse(new InputSource(new StringReader(xml)), handler);
			return null;
		} catch (Exception e) {
			// Any exception, whether from the network, the cut or the handler during the parse,
			// comes back as its toString() text; null means the parse finished.
			return e.toString();
		}
	}

	public int run() {
		String failure = fetch(requestUrl, this);
		if (failure != null) {
			success = false;
			errorMessage = failure;
		}
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_CITY_RESULT, requestId);
		return 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		text.setLength(0);
		if (qName.equals("result")) {
			result = new CNMKCityResult();
			result.setCityList(new ArrayList());
		} else if (qName.equals("city")) {
			city = new CNMKAdminInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString();
		if (qName.equals("statusCode")) {
			success = value.equals("120000");
		} else if (qName.equals("errorMsg")) {
			errorMessage = value;
		} else if (qName.equals("pageNumber")) {
			// pageNumber and totalPages must be whole numbers; any other text aborts the parse,
			// which is then reported as a failure.
			result.setPageIndex(Integer.parseInt(value));
		} else if (qName.equals("totalPages")) {
			result.setNumPages(Integer.parseInt(value));
		} else if (qName.equals("city")) {
			result.getCityList().add(city);
			// Cleared so that tags after this entry and before the next <city> are not applied to
			// it.
			city = null;
		} else if (city != null) {
			if (qName.equals("adcode")) {
				city.setAdcode(value);
			} else if (qName.equals("name")) {
				// A single name value fills both areaname and city.
				city.setAreaname(value);
				city.setCity(value);
			} else if (qName.equals("province")) {
				city.setProvince(value);
			} else if (qName.equals("lon")) {
				lon = Double.parseDouble(value);
			} else if (qName.equals("lat")) {
				// The latitude is passed first and the held longitude second.
				city.setGeoPoint(new GeoPoint(Double.parseDouble(value), lon));
			}
		}
		text.setLength(0);
	}
}
