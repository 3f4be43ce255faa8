/*
 * Builds a reverse-geocoding query for a point into url and headers, then runs as a Task that
 * downloads the reply. It pulls the escaped document out of the ns1:out element and parses it with
 * itself as the SAX handler. startElement opens a CNMKReverseGeocodingInfo for each result, and
 * characters gathers text for six field names. endElement stores that text on the open info and
 * adds the info to result when the result closes. prepareRequest must run before run, because run
 * opens url.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKReverseGeocodingInfo;
import vallavia.cenmapsdk.android.search.CNMKReverseGeocodingResult;
import vallavia.cenmapsdk.android.search.poi.CNMKReverseGeocodingReqParam;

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

class ReverseGeocodingParser extends DefaultHandler implements Task {
	String soapRequest;
	String url;
	Map headers;
	int requestId;
	boolean failed;
	String errorMessage;
	CNMKReverseGeocodingResult result;
	/**
	 * Each closing result element adds the current info here; the same list is set on result.
	 */
	private ArrayList geocodingInfos;
	private CNMKReverseGeocodingInfo currentInfo;
	/**
	 * Unescaped contents of the ns1:out element, kept after run.
	 */
	private String outText;
	private boolean parsing;
	private String currentElement;
	private String elementText;

	public ReverseGeocodingParser() {
		this.soapRequest = null;
		this.url = null;
		this.headers = new HashMap();
		this.requestId = 0;
		this.failed = false;
		this.errorMessage = null;
		this.outText = null;
		this.parsing = true;
		this.currentElement = null;
		this.elementText = "";
	}

	/**
	 * A language outside 0..1 becomes 0, and searchtype is sent only when it is non-negative. A
	 * radius in 1..500000 is sent as both radius and roadradius. Otherwise radius is 300 and
	 * roadradius keeps the given value, so 0 gives radius=300&roadradius=0. Coordinates come from
	 * the E6 getters, divided by CoordScale.LV * 1000000.0.
	 */
	public boolean prepareRequest(CNMKReverseGeocodingReqParam param) {
		String query = "";
		if(param.getLanguage() >= 0 && param.getLanguage() <= 1) {
			query = query + "language=" +param.getLanguage();

		} else {
			query += "language=0";
		}

		if(param.getSearchType() >= 0) {
			query = query +"&searchtype=" + param.getSearchType();
		}

		if(param.getRadius() > 0 && param.getRadius() <= 500000) {
			query = query + "&radius=" + param.getRadius() + "&roadradius=" + param.getRadius();
		} else {
			query = query + "&radius=300&roadradius=" + param.getRadius();
		}

		if(param.getGeoPoint() != null) {
			GeoPoint geoPoint = param.getGeoPoint();
			query = query + "&lon=" + geoPoint.getLongitudeE6() / (CoordScale.LV * 1000000.0D) + "&lat=" + geoPoint.getLatitudeE6() / (CoordScale.LV * 1000000.0D);
		}

		this.url = CNMKSearchMgr.buildRequestUrl(query, "", "reversegeocoding");
		this.headers.put("Content-Type", CNMKSearchMgr.contentType());
		this.headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("", "reversegeocoding"));
		return true;
	}

	public void characters(char[] ch, int start, int length) {
		// Text is ignored until the first start tag sets currentElement. For the six field names
		// it is appended, since SAX may split one text node over several calls.
		if(this.currentElement != null) {
			String text = new String(ch, start, length);
			if(this.currentElement.equals("id")) {
				this.elementText = this.elementText + text;
			} else if(this.currentElement.equals("adcode")) {
				this.elementText = this.elementText + text;
			} else if(this.currentElement.equals("roadName")) {
				this.elementText = this.elementText + text;
			} else if(this.currentElement.equals("restName")) {
				this.elementText = this.elementText + text;
			} else if(this.currentElement.equals("type")) {
				this.elementText = this.elementText + text;
			} else if(this.currentElement.equals("distance")) {
				this.elementText = this.elementText + text;
			}

		}
	}

	public void endDocument() {
	}

	public void endElement(String uri, String localName, String qName) {
		if(localName != null) {
			if(localName.equals("result")) {
				this.geocodingInfos.add(this.currentInfo);
				this.result.setReverseGeoCodeinfos(this.geocodingInfos);
				this.parsing = false;
			} else if(localName.equals("id")) {
				this.currentInfo.setId(this.elementText);
				this.elementText = "";
			} else if(localName.equals("adcode")) {
				this.currentInfo.setAdcode(this.elementText);
				this.elementText = "";
			} else if(localName.equals("restName")) {
				this.currentInfo.setRestname(this.elementText);
				this.elementText = "";
			} else if(localName.equals("roadName")) {
				this.currentInfo.setRoadname(this.elementText);
				this.elementText = "";
			} else if(localName.equals("type")) {
				this.currentInfo.setType(this.elementText);
				this.elementText = "";
			} else if(localName.equals("distance")) {
				// An empty or non-numeric distance makes Double.valueOf throw, and the inner catch
				// in run sets failed.
				this.currentInfo.setDistance(Double.valueOf(this.elementText));
				this.elementText = "";
			}

		}
	}

	/**
	 * The manager gets MSG_REVERSE_GEOCODING_RESULT with requestId on every path, failure included. Callers
	 * must check failed and errorMessage.
	 */
	public int run() {
		try {
			this.failed = false;
			// The bytes are discarded; this only throws when url is null, which the outer catch
			// turns into failed.
			this.url.getBytes("UTF-8");
			HttpSession session = new HttpSession();

			if(session.open(this.url)) {
				session.readResponse();
				try {
					this.parsing = true;
					String response = new String(session.getBytes(), "UTF-8");
					// keep the text up to and including the closing </response> tag
					response = response.substring(0, response.indexOf("</response>") + 11);
					int outStart = response.indexOf("<ns1:out>");
					int outEnd = response.indexOf("</ns1:out>");
					if(outStart != -1 && outEnd != -1) {
						// "<ns1:out>" is 9 characters, so this skips past the tag. Example:
						// "<ns1:out>&lt;a/&gt;</ns1:out>" gives outText "&lt;a/&gt;", which the
						// replacements below turn into "<a/>".
						outStart += 9;
						this.outText = response.substring(outStart, outEnd);
						// The payload is entity-escaped XML. Unescaping the brackets and
						// relabelling the declared encoding turns it back into a document, which is
						// parsed in place of the reply.
						this.outText = this.outText.replaceAll("&lt;", "<");
						this.outText = this.outText.replaceAll("&gt;", ">");
						this.outText = this.outText.replaceAll("gb2312", "utf-8");
						response = this.outText;
					}
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// External general and parameter entities are switched off, so they are not
					// loaded while the payload is read.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setContentHandler(this);
					InputSource source = new InputSource(new StringReader(response));
					source.setEncoding("UTF-8");
					reader.parse(source);
				} catch (Exception e) {
					// Infos added to result before the error stay there.
					this.parsing = true;
					e.printStackTrace();
					this.failed = true;
					this.errorMessage = e.toString();
				}

				this.parsing = false;
			} else {
				this.failed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.failed = true;
			this.errorMessage = e.toString();
		}

		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_REVERSE_GEOCODING_RESULT, this.requestId);
		return 0;
	}

	public void startDocument() {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		this.currentElement = qName;
		this.elementText = "";

		// The first result element starts the result and its list; each result adds one info.
		if(localName != null && localName.equals("result")) {
			// This class never clears result, so a reused parser adds new infos to the earlier
			// list.
			if(this.result == null) {
				this.result = new CNMKReverseGeocodingResult();
				this.geocodingInfos = new ArrayList();
			}
			this.currentInfo = new CNMKReverseGeocodingInfo();
		}

	}
}
