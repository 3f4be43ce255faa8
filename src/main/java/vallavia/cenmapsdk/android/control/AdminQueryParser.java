/*
 * Builds an administrative-area lookup by circle, point or rectangle, then runs as a Task that
 * downloads the reply and parses it with itself as the SAX handler. One of the build methods must
 * run first, because run opens the serviceUrl they set and a null one makes run fail. During the
 * parse, startElement, characters and endElement share currentElement, textBuffer and the per-area
 * fields. Each closing areainfo or result copies those fields into a new CNMKAdminInfo on result.
 * After MSG_ADMIN_RESULT is sent, callers read result, failed and errorMessage.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.search.CNMKAdminInfo;
import vallavia.cenmapsdk.android.search.CNMKAdminResult;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByPointReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKadminByRectReqParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class AdminQueryParser extends DefaultHandler implements Task{
	String url;
	String serviceUrl;
	Map headers;
	int count;
	int requestId;
	boolean failed;
	String errorMessage;
	/**
	 * Trimmed reply text, parsed a second time when the first pass ends with failed set.
	 */
	String fallbackXml;
	private boolean parsing;
	private boolean inResult;
	private String currentElement;
	/**
	 * True while the next string element is the first number of a coordinate pair; each coordinate
	 * start sets it and the first string clears it.
	 */
	private boolean expectCoordinate;
	private ArrayList adminInfos;
	private String areaName;
	private double centerLat;
	private double centerLon;
	/**
	 * The first string of a pair is used as longitude and the second as latitude when the GeoPoint
	 * is built.
	 */
	private Double firstCoord;
	private Double secondCoord;
	private GeoPoint geoPoint;
	/**
	 * Built when centerlat closes, from that latitude and the centerlon read before it.
	 */
	private GeoPoint centerPoint;
	/**
	 * Per-area values are not cleared between areas, so an area that lacks one of these elements
	 * keeps the previous area's value.
	 */
	private String adcode;
	private String city;
	private String province;
	private String phonePrefix;
	CNMKAdminResult result;
	/**
	 * Text gathered for the current element; startElement empties it and each handled endElement
	 * consumes it and empties it again.
	 */
	private String textBuffer;
	/**
	 * Points of the current geometry element; each geometry start tag begins a new list, and that
	 * same list object is handed to the area info.
	 */
	private ArrayList geometry;

	public AdminQueryParser() {
		this.count = 0;
		this.url = null;
		this.serviceUrl = null;
		this.headers = new HashMap();
		this.requestId = 0;
		this.failed = false;
		this.errorMessage = null;
		this.fallbackXml = null;
		this.parsing = true;
		this.inResult = true;
		this.currentElement = null;
		this.expectCoordinate = true;
		this.adminInfos = null;
		this.textBuffer = "";
	}

	/**
	 * A negative language becomes 0, and any geometry other than 0 or 1 becomes 0. The circle
	 * centre coordinates are each divided by CoordScale.LV * 1000000.0 before they are written. A
	 * radius of 600000 or -5 is sent as radius=1000, while 0 and 500000 are sent unchanged. With
	 * no circle, only language and geometry are sent.
	 */
	public boolean buildCircleRequest(CNMKadminByCircleReqParam param) {
		String query = "";
		if(param.getLanguage() < 0) {
			query = query + "language=0";
		} else {
			query = query + "language=" + param.getLanguage();
		}

		if(param.getGeoCircle() != null) {
			GeoCircle geoCircle = param.getGeoCircle();
			query = query + "&cenLon=" + geoCircle.getCenterPos().lon / (CoordScale.LV * 1000000.0D) + "&cenLat=" + geoCircle.getCenterPos().lat / (CoordScale.LV * 1000000.0D);
			if(geoCircle.getRadius() >= 0 && geoCircle.getRadius() <= 500000) {
				query = query + "&radius=" + geoCircle.getRadius();
			} else {
				query = query + "&radius=1000";
			}
		}

		if(param.getGeometry() >= 0 && param.getGeometry() <= 1) {
			query = query + "&geometry=" + param.getGeometry();
		} else {
			query = query + "&geometry=0";
		}
		// run opens serviceUrl. The url field is not used by this class.
		this.serviceUrl = CNMKSearchMgr.buildRequestUrl(query, "reversegeocoding", "adminbycircle");
		this.headers.put("Content-Type", CNMKSearchMgr.contentType());
		this.headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("reversegeocoding", "adminbycircle"));
		return true;
	}

	/**
	 * Same query rules as the circle request, for a single point given as lon and lat; without a
	 * point only language and geometry are sent.
	 */
	public boolean buildPointRequest(CNMKadminByPointReqParam param) {
		String query = "";
		if(param.getLanguage() < 0) {
			query = query + "language=0";

		} else {
			query = query + "language=" + param.getLanguage();
		}

		if(param.getGeoPoint() != null) {
			GeoPoint point = param.getGeoPoint();
			query = query + "&lon=" + point.lon / (CoordScale.LV * 1000000.0D) + "&lat=" + point.lat / (CoordScale.LV * 1000000.0D);
		}

		if(param.getGeometry() >= 0 && param.getGeometry() <= 1) {
			query = query + "&geometry=" + param.getGeometry();
		} else {
			query = query + "&geometry=0";
		}

		this.serviceUrl = CNMKSearchMgr.buildRequestUrl(query, "reversegeocoding", "adminbypoint");
		this.headers.put("Content-Type", CNMKSearchMgr.contentType());
		this.headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("reversegeocoding", "adminbypoint"));
		return true;
	}

	/**
	 * Sends the rectangle's left-bottom and right-top corners as lbLon, lbLat, rtLon and rtLat,
	 * each divided by CoordScale.LV * 1000000.0.
	 */
	public boolean buildRectRequest(CNMKadminByRectReqParam param) {
		String query = "";
		if(param.getLanguage() < 0) {
			query = query + "language=0";

		} else {
			query = query + "language=" +param.getLanguage();
		}

		if(param.getGeoRect() != null) {
			GeoRect geoRect = param.getGeoRect();
			query = query + "&lbLon=" + geoRect.leftLon / (CoordScale.LV * 1000000.0D) + "&lbLat=" + geoRect.bottomLat / (CoordScale.LV * 1000000.0D) + "&rtLon=" + geoRect.rightLon / (CoordScale.LV * 1000000.0D) + "&rtLat=" + geoRect.topLat / (CoordScale.LV * 1000000.0D);
		}

		if(param.getGeometry() >= 0 && param.getGeometry() <= 1) {
			query = query + "&geometry=" + param.getGeometry();
		} else {
			query = query + "&geometry=0";
		}

		this.serviceUrl = CNMKSearchMgr.buildRequestUrl(query, "reversegeocoding", "adminbyrect");
		this.headers.put("Content-Type", CNMKSearchMgr.contentType());
		this.headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("reversegeocoding", "adminbyrect"));
		return true;
	}

	/**
	 * SAX may deliver one element's text over several calls, so the text is appended instead of
	 * assigned; only the listed names gather text.
	 */
	public void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		if(this.currentElement.equals("statusCode")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("errorMsg")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("adcode")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("areaname")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("phoneprefix")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("centerlon")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("centerlat")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("province")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("city")) {
			this.textBuffer = this.textBuffer + text;
		}

		if(this.currentElement.equals("string")) {
			this.textBuffer = this.textBuffer + text;
		}

	}

	public void endDocument() {
	}

	/**
	 * A closing areainfo adds one entry and clears inResult. Only the constructor sets inResult to
	 * true, so after that a closing result adds nothing. A result that closes before any areainfo
	 * adds one entry built from the same fields.
	 */
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("areainfo")) {
			CNMKAdminInfo areaInfo = new CNMKAdminInfo();
			areaInfo.setAdcode(this.adcode);
			areaInfo.setAreaname(this.areaName);
			areaInfo.setGeoPoint(this.centerPoint);
			areaInfo.setGeometry(this.geometry);
			areaInfo.setProvince(this.province);
			areaInfo.setCity(this.city);
			areaInfo.setPhoneprefix(this.phonePrefix);
			this.adminInfos.add(areaInfo);
			this.result.setAdminInfos(this.adminInfos);
			this.inResult = false;
		} else if(localName.equals("result") && this.inResult != false) {
			CNMKAdminInfo resultInfo = new CNMKAdminInfo();
			resultInfo.setAdcode(this.adcode);
			resultInfo.setAreaname(this.areaName);
			resultInfo.setGeoPoint(this.centerPoint);
			resultInfo.setGeometry(this.geometry);
			resultInfo.setProvince(this.province);
			resultInfo.setCity(this.city);
			resultInfo.setPhoneprefix(this.phonePrefix);
			this.adminInfos.add(resultInfo);
			this.result.setAdminInfos(this.adminInfos);
		} else if(localName.equals("statusCode")) {
			// Only the exact text "120000" clears failed; any other status, including an empty
			// one, sets it.
			if(this.textBuffer.equals("120000")) {
				this.failed = false;
			} else {
				this.failed = true;
			}

			this.textBuffer = "";
		} else if(localName.equals("errorMsg")) {
			this.errorMessage = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("adcode")) {
			this.adcode = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("areaname")) {
			this.areaName = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("phoneprefix")) {
			this.phonePrefix = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("centerlon")) {
			// Double.parseDouble throws on empty or non-numeric text, and the catch in run turns
			// that into failed.
			this.centerLon = Double.parseDouble(this.textBuffer);
			this.textBuffer = "";
		} else if(localName.equals("centerlat")) {
			this.centerLat = Double.parseDouble(this.textBuffer);
			// centerlon must close before centerlat; otherwise the point pairs this latitude with
			// the previous longitude, or 0 before any.
			this.centerPoint = new GeoPoint(this.centerLat, this.centerLon);
			this.textBuffer = "";
		} else if(localName.equals("province")) {
			this.province = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("city")) {
			this.city = this.textBuffer;
			this.textBuffer = "";
		} else if(localName.equals("string")) {
			// Example: <coordinate><string>116.4</string><string>39.9</string></coordinate> gives
			// GeoPoint(39.9, 116.4). A third string in the same coordinate is paired with the same
			// first value, because only a coordinate start resets expectCoordinate.
			if(this.expectCoordinate) {
				this.firstCoord = Double.valueOf(this.textBuffer);
				this.expectCoordinate = false;
			} else {
				this.secondCoord = Double.valueOf(this.textBuffer);
				this.geoPoint = new GeoPoint(this.secondCoord, this.firstCoord);
				this.geometry.add(this.geoPoint);
			}

			this.textBuffer = "";
		}

	}

	/**
	 * Downloads and parses the reply. Any exception, or an address that cannot be opened, sets
	 * failed.
	 */
	public int run() {
		try {
			this.failed = false;
			// The bytes are discarded; this call only throws when serviceUrl is null, and the
			// outer catch records that as failed with the exception text.
			this.serviceUrl.getBytes("UTF-8");
			HttpSession session = new HttpSession();

			if(session.open(this.serviceUrl)) {
				session.readResponse();
				try {
					this.parsing = true;
					String response = new String(session.getBytes(), "UTF-8");
					// keep the text up to and including the closing </response> tag
					String body = response.substring(0, response.indexOf("</response>") + 11);
					this.fallbackXml = body;

					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// External general and parameter entities are switched off, so the parser does
					// not load them while reading the reply.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setContentHandler(this);
					InputSource source = new InputSource(new StringReader(body));
					source.setEncoding("UTF-8");
					reader.parse(source);


				} catch (Exception e) {
					// This catch sets failed but leaves errorMessage as whatever errorMsg text was
					// parsed, if any.
					e.printStackTrace();
					this.failed = true;
				}

				this.parsing = false;
				// After a non-success status or a failed parse, fallbackXml is parsed with this same
				// handler. A failure there ends in the outer catch.
				if(this.failed) {
					SAXParserFactory fallbackFactory = SAXParserFactory.newInstance();
					fallbackFactory.setNamespaceAware(true);
					SAXParser fallbackParser = fallbackFactory.newSAXParser();
					XMLReader fallbackReader = fallbackParser.getXMLReader();
					fallbackReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					fallbackReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					fallbackReader.setContentHandler(this);
					InputSource fallbackSource = new InputSource(new StringReader(this.fallbackXml));
					fallbackSource.setEncoding("UTF-8");
					fallbackReader.parse(fallbackSource);
				}
			} else {
				this.failed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.failed = true;
			this.errorMessage = e.toString();
		}

		// MSG_ADMIN_RESULT is sent with requestId on every path, success included.
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_ADMIN_RESULT, this.requestId);
		return 0;
	}

	public void startDocument() {
	}

	/**
	 * currentElement holds the qualified name that characters compares. Each result start replaces
	 * result and adminInfos, so only entries after the last result start are kept.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		this.currentElement = qName;
		this.textBuffer = "";
		if(localName.equals("coordinate")) {
			this.expectCoordinate = true;
		}

		if(localName.equals("result")) {
			this.result = new CNMKAdminResult();
			this.adminInfos = new ArrayList();
		}

		if(localName.equals("geometry")) {
			this.geometry = new ArrayList();
		}

	}
}
