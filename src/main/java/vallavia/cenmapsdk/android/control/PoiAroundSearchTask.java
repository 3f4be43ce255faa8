/*
 * Runs a nearby-POI search and parses its XML reply. buildRequest() turns the request parameters
 * into a query string, URL and headers, and must be called before run(). run() fetches the reply,
 * cuts it after the closing response tag and feeds it to a SAX parser with this object as handler.
 * The callbacks gather each entry's fields into shared state, build a CNMKPOIAroundInfo at every
 * aroundInfo end and a CNMKPOIAroundResult at the result end, and set failed and errorMessage.
 * run() then posts MSG_POI_AROUND_RESULT with requestId.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKPOIAroundInfo;
import vallavia.cenmapsdk.android.search.CNMKPOIAroundResult;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiAroundReqParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class PoiAroundSearchTask extends DefaultHandler implements Task {
	String requestText = null;
	String requestUrl = null;
	Map headers = new HashMap();
	int requestId = 0;

	// 结果
	public CNMKPOIAroundResult result = null;
	boolean failed = false;
	String errorMessage = null;

	// 解析用
	private String str_Value = null;
	private String tagName = null;
	private boolean getValue = true;
	private ArrayList aroundInfos = null;
	/**
	 * Alternates between longitude and latitude while reading the string elements inside a
	 * coordinate.
	 */
	private boolean getLon = true;

	private Map searchTypes = new HashMap();
	private double lon;
	private double lat;
	private GeoPoint geoPoint = null;
	private String id;
	private String type;
	private String name;
	private int distance;
	private int direction;
	private String addr;
	private String tel;

	private String text = "";
	
	/**
	 * Set when an entry's type is link; that entry's points then go to linkGeoPoints instead of a
	 * single geoPoint.
	 */
	private boolean islink = false;
	private ArrayList linkGeoPoints;
	
	public boolean buildRequest(CNMKPoiAroundReqParam aroundReqParam) {
        //type
        searchTypes.put("poi", "poi");
        searchTypes.put("road", "road");
        searchTypes.put("cross", "cross");
        searchTypes.put("apt", "apt");
        //query
        String query = "";

        //language
        int language = aroundReqParam.getLanguage();
        // A language outside 0 to 1 falls back to language=0.
        if (language >= 0 && language <= 1) {
            query += "language=" + aroundReqParam.getLanguage();
        }
        else
            query += "language=0";

        //geoPoint（经纬度）
        if (!aroundReqParam.getGeoPoint().equals("")) {
            GeoPoint geoPoint = aroundReqParam.getGeoPoint();
            // Stored coordinates are divided by 1e6 times CoordScale.LV; for example, lon
            // 116000000 with LV 1 gives 116.0.
            query += "&lon=" + geoPoint.lon / (1000000.0 * CoordScale.LV) +
            "&lat=" + geoPoint.lat / (1000000.0 * CoordScale.LV);
        }

        //searchtype（检索类型）
        if (!aroundReqParam.getSearchType().equals("")) {
            String type = aroundReqParam.getSearchType();
            String[] typeset = type.split(",");
            String validTypes = "poi";
            // Only poi, road, cross and apt are kept. If the first entry is unknown, validTypes
            // keeps its poi default and later valid entries are appended: "bus,road" gives
            // "poi,road", "road,bus" gives "road", and "bus" gives "poi".
            for (int i = 0; i < typeset.length; i++) {
                if (searchTypes.get(typeset[i]) != null) {
                    if (i == 0)
                        validTypes = typeset[i];
                    else
                        validTypes += "," + typeset[i];
                }
            }
            query += "&type=" + validTypes;
        }

        //radius（检索半径）
        if (aroundReqParam.getRadius() > 0 && aroundReqParam.getRadius() < 100000) {
            query += "&radius=" + aroundReqParam.getRadius();
        }

        //count（检索结果数）
        if (aroundReqParam.getCount() > 0 && aroundReqParam.getCount() <= 100) {
            query += "&count=" + aroundReqParam.getCount();
        }

        //service（请求地址）
        this.requestUrl = CNMKSearchMgr.buildRequestUrl(query, "reversegeocoding", "poiaround");

        //添加header
        headers.put("Content-Type", CNMKSearchMgr.contentType());
        headers.put("SOAPAction", CNMKSearchMgr
                .buildPathUrl("reversegeocoding", "poiaround"));
        return true;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		str_Value = new String(ch, start, length);
		// Text is appended rather than assigned because SAX may split one element's text over
		// several calls. Unlisted tags are ignored. tagName holds the qualified name, while
		// endElement matches on local names.
		if (tagName.equals("statusCode" ) ){
			 text += str_Value; 
		}else if ( tagName.equals("errorMsg" ) ){
			text  += str_Value;
		}else if  ( tagName.equals("id" ) ){
			text += str_Value;
		}else if  ( tagName.equals("type" ) ){
			text += str_Value;
		}else if  ( tagName.equals("name" ) ){
			text += str_Value;
		}else if  ( tagName.equals("address" ) ){
			text += str_Value;
		}else if  ( tagName.equals("tel" ) ){
			text += str_Value;			
		}else if  ( tagName.equals("distance" )) {
			text += str_Value;
		}else if  ( tagName.equals("mDirection" ) ){
			text += str_Value;
		}else if (tagName.equals("geometry")) {
			
			text += str_Value;
		}else if  ( tagName.equals("geotype" ) ){
			
			text += str_Value;
		}else if ( tagName.equals("string") ){
			text += str_Value;
		}
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equals("result")) {
			
			result = new CNMKPOIAroundResult();		
			if(aroundInfos!=null){
				result.setPoiByAroundInfo(aroundInfos );
			}
		}else if (localName.equals("aroundInfo")){
			// Each entry takes the current field values. Fields are not reset between entries, so
			// an entry missing a tag keeps the previous entry's value. aroundInfos exists only
			// once a result element has started.
			CNMKPOIAroundInfo poiAroundInfo = new CNMKPOIAroundInfo();
			poiAroundInfo.setId( id );
			poiAroundInfo.setName(name);
			poiAroundInfo.setType(type);
			// Reset here so the next entry defaults to a single point.
			if(islink){
				poiAroundInfo.setGeoPointList(linkGeoPoints);
				islink = false;
			}
			else{
				poiAroundInfo.setGeoPoint(geoPoint);
			}
			poiAroundInfo.setDistance( distance );
            poiAroundInfo.setDirection( direction );
			poiAroundInfo.setAddr(addr);
			poiAroundInfo.setTel(tel);
            //aroundInfos不需再new了，不然只能得到一个aroundInfo
			aroundInfos.add(poiAroundInfo);
		}		
		
		else if (localName.equals("statusCode")) {
			// Any statusCode text other than 120000 marks the search failed; the text buffer is
			// cleared after every captured field.
			if( text.equals("120000") ){
				this.failed = false;
			}else {
				this.failed = true;
			}
			text = "";
		}else if ( localName.equals("errorMsg") ){
			errorMessage = text;
			text = "";
		}else if( localName.equals("id")){
			id = text;
			text = "";
		}else if( localName.equals("type")){
			type = text;
			text = "";			
			if(type.equals("link")){
				islink = true;
				linkGeoPoints = new ArrayList();
			}
		}else if( localName.equals("name")){
			name = text;
			text = "";
		}else if( localName.equals("distance")){
			// A non-numeric value throws here. The inner catch in run() ends the parse and sets
			// failed.
			distance = Integer.valueOf(text);
			text = "";			
		}else if( localName.equals("mDirection")){
			direction = Integer.valueOf(text);
			text = "";			
		}else if( localName.equals("address")){
			addr = text;
			text = "";
		}else if( localName.equals("tel")){
			tel = text;
			text = "";
		}else if( localName.equals("string")){
			// Within one coordinate the first string is the longitude and the next the latitude.
			// The latitude completes a GeoPoint and, for link entries, appends it to
			// linkGeoPoints.
			if(this.getLon==true){
				lon = Double.valueOf(text);
				getLon = false;
			}
			else{
				lat = Double.valueOf(text);
				geoPoint = new GeoPoint(lat, lon);
				
				if(islink){
					linkGeoPoints.add(geoPoint);
				}
			}
			text = "";
		}
		
		
	}

	@Override
	public int run() {
		try {
			this.failed = false;

			// Throws when buildRequest() has not set requestUrl, which lands in the outer catch
			// with failed set.
			requestUrl.getBytes("UTF-8");

			HttpSession session = new HttpSession();

			boolean opened = session.open(this.requestUrl);

			if (opened) {
				session.readResponse();
				try {
					//string
					String aroundResult = new String(session.getBytes(), "UTF-8");

					// Drops anything after the first closing response tag. Without that tag,
					// indexOf gives -1 and only the first ten characters are kept, or substring
					// throws if the text is shorter.
					aroundResult = aroundResult.substring(0, aroundResult
							.indexOf("</response>")
							+ "</response>".length());
					// 解析
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Namespace awareness makes the parser supply the local names that the handler
					// matches on.
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();

					reader.setContentHandler(this);
					// External entities are replaced with empty input instead of being loaded.
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							// 不加载外部实体
							return new InputSource(new StringReader(""));
						}
					});

					InputSource is = new InputSource(new StringReader(
							aroundResult));
					is.setEncoding("UTF-8");
					reader.parse(is);

				} catch (Exception e) {
					e.printStackTrace();
					this.failed = true;
					errorMessage = e.toString();
				}
			} else {
				this.failed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.failed = true;
			errorMessage = e.toString();
		}

		// Posted on every path with requestId; receivers read result and failed.
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_POI_AROUND_RESULT, requestId);
		return 0;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		tagName = qName;
		text = "";
		// Each result start begins a new empty entry list, and each coordinate start makes the
		// next string a longitude.
		if (localName.equals("result")) {
			aroundInfos = new ArrayList();
			
		}
		else if(localName.equals("coordinate")){
			this.getLon = true;
		}
	}
}
