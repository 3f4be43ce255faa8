/*
 * Builds a geocoding query from a CNMKGeocodingReqParam, fetches it over HTTP and SAX-parses the
 * XML reply into a CNMKGeocodingResult. buildRequest must run first, since run reads requestUrl.
 * run then opens an HttpSession, parses the response with this object as the content handler, and
 * posts MSG_GEOCODING_RESULT with queryId whether or not it succeeded. startElement, characters
 * and endElement share currentTag and textBuffer: text for the listed tags builds up until the
 * closing tag copies it into a field, and each closing geoPointInfo turns the collected fields
 * into one CNMKGeocodingInfo.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKGeocodingInfo;
import vallavia.cenmapsdk.android.search.CNMKGeocodingResult;
import vallavia.cenmapsdk.android.search.poi.CNMKGeocodingReqParam;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class GeocodingHandler extends DefaultHandler implements Task{


	String pendingUrl=null;
	String requestUrl=null;
	
	/**
	 * Content-Type and SOAPAction values, built by buildRequest alongside requestUrl.
	 */
	Map headers=new HashMap();
	
	int queryId=0;
	/**
	 * Stays null until a closing result tag is parsed, so a reply without one leaves it null.
	 */
	CNMKGeocodingResult result = null;

	/**
	 * Set from statusCode during parsing, and also by run on any failure to open, read or parse.
	 */
	boolean hasError = false;
	String errorMessage = null;
	private String errorXml = null;
	
	/**
	 * Per-entry fields, overwritten by each child tag and copied out at the closing geoPointInfo.
	 * A tag missing from a later entry keeps the value from the entry before it.
	 */
	private ArrayList geoInfos = null;
	private GeoPoint point;
	private double lon ;
	private double lat ;
	private String geoType;
	private String name;
	private String address;
	private String adcode;
	
	private String currentTag = null;
	private String textBuffer = "";
	private boolean parsing = true;
	
	public boolean buildRequest( CNMKGeocodingReqParam params )
	{
		String strRequest="";
		
		// Language values outside 0..1 fall back to 0, so 5 gives language=0.
		if(params.getLanguage()>=0 && params.getLanguage()<=1)
		{
			strRequest += "language=" + params.getLanguage();
		}
		else
		{
			strRequest += "language=" + "0";
		}
		
		// Each optional parameter is appended only when non-empty. Text fields are URL-encoded as
		// UTF-8, while the city code is appended as it is. A null getter result throws
		// NullPointerException at equals.
		if(!params.getAddr().equals(""))
		{
			try {
				strRequest += "&querystr=" + URLEncoder.encode(params.getAddr(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(!params.getCityCode().equals(""))
		{
			strRequest += "&adcode=" + params.getCityCode();
		}
		if(!params.getProvince().equals(""))
		{
			try {
				strRequest += "&province=" + URLEncoder.encode(params.getProvince(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(!params.getCity().equals(""))
		{
			try {
				strRequest += "&city=" + URLEncoder.encode(params.getCity(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(!params.getCounty().equals(""))
		{
			try {
				strRequest += "&district=" + URLEncoder.encode(params.getCounty(), "utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		requestUrl=CNMKSearchMgr.buildRequestUrl(strRequest,"geocodingquery","geo");
		headers.put("Content-Type",CNMKSearchMgr.contentType());
		headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("geocodingquery","geo"));
		
		return true;
	}

	// XML的解析方法
	@Override
	public void characters(char[] ch, int start, int length){
		String text = new String(ch, start, length);
		// Only text inside these eight tags is kept. SAX may deliver one text node in several
		// chunks, so each chunk is appended rather than assigned.
		if (currentTag.equals("statusCode")) {
			textBuffer += text;
		} else if (currentTag.equals("errorMsg")) {
			textBuffer += text;
		} else if (currentTag.equals("name")) {
			textBuffer += text;
		} else if (currentTag.equals("address")) {
			textBuffer += text;
		} else if (currentTag.equals("adcode")) {
			textBuffer += text;
		}  else if (currentTag.equals("geotype")) {
			textBuffer += text;
		} else if (currentTag.equals("lon")) {
			textBuffer += text;
		} else if (currentTag.equals("lat")) {
			textBuffer += text;
		} 
	}

	@Override
	public void endDocument(){}

	@Override
	public void endElement(String uri, String localName, String qName){
		if (localName.equals("geoPointInfo")) {
			CNMKGeocodingInfo geoInfo = new CNMKGeocodingInfo();
			geoInfo.setName(name);
			geoInfo.setAdcode(adcode);
			geoInfo.setGeoType(geoType);
			geoInfo.setAddr(address);
			geoInfo.setGeoPoint(point);
			
			geoInfos.add(geoInfo);
		}else if(localName.equals("result")){
			result = new CNMKGeocodingResult();
			result.setmGeoCodeinfos(geoInfos);
		}else if(localName.equals("statusCode")){
			// Any status other than 120000 marks the reply as an error.
			if(textBuffer.equals("120000"))
				hasError = false;
			else
				hasError = true;	
			textBuffer = "";
		}else if(localName.equals("errorMsg")){
			errorMessage = textBuffer;
			textBuffer = "";
		} else if (localName.equals("name")) {
			name = textBuffer;
			textBuffer = "";
		} else if (localName.equals("address")) {
			address = textBuffer;
			textBuffer = "";
		} else if(localName.equals("adcode")) {
			adcode = textBuffer;
			textBuffer = "";
		} 
		else if(localName.equals("geotype")){
			geoType = textBuffer;
			textBuffer = "";
		}  
		else if(localName.equals("lon")){
			// lon must close before lat, because the GeoPoint is built when lat closes, from the
			// latest lon. Non-numeric text throws NumberFormatException and ends the parse.
			lon = Double.valueOf(textBuffer);
			textBuffer = "";
		} else if(localName.equals("lat")){
			lat = Double.valueOf(textBuffer);
			point = new GeoPoint(lat, lon);
			textBuffer = "";
		}

	}

	// 关闭外部实体解析
	private static void disableExternalEntities(XMLReader reader)
	{
		try {
			// With these features off, the parser does not fetch entities the reply refers to. A
			// reader that rejects a feature is left unchanged.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	//处理
	@Override
	public int run()
	{
		try
		{
			// Reset so an error from a previous run does not carry into this one.
			hasError=false;
			
			requestUrl.getBytes("UTF-8");
			HttpSession session=new HttpSession();

			// If open fails, nothing is parsed and hasError is set; the message below is still
			// sent.
			if(session.open(requestUrl)==true)
			{
				session.readResponse();
				
				try{
					// SAX 解析XML
					parsing = true;
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					disableExternalEntities(reader);
					reader.setContentHandler(this);
					
					String answer = new String(session.getBytes(), "UTF-8");
					// Cuts the reply after the closing response tag; the +11 keeps that tag's 11
					// characters. This drops the zero bytes that fill the rest of the HttpSession
					// buffer. If the tag is absent, indexOf gives -1 and only the first 10
					// characters are kept.
					String rxml = answer.substring(0, answer.indexOf("</response>") + 11 );
					// Kept so the error branch below can parse the same text a second time.
					errorXml = rxml;
					InputSource source = new InputSource(new StringReader(rxml));
					source.setEncoding("UTF-8");
					reader.parse(source);
				} catch (Exception e) {
					e.printStackTrace();
					hasError = true;
					}
				// A parse exception sets hasError, so the parse below fails the same way and the
				// outer catch keeps its text.
				parsing = false;

				
				//需要自己解析错误节点
				if(hasError )
				{
					// Re-reads the same reply through this handler, so statusCode and errorMsg are
					// parsed again into hasError and errorMessage.
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					disableExternalEntities(reader);
					reader.setContentHandler(this);
					InputSource source = new InputSource(new StringReader(errorXml));
					source.setEncoding("UTF-8");
					reader.parse(source);
				}
			}
			else
			{
				hasError=true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			hasError=true;
			errorMessage=e.toString();
		}

		// Reached after success and after every caught failure, so the listener for queryId gets a
		// reply either way.
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_GEOCODING_RESULT,queryId);
		
		return 0;
	}

	@Override
	public void startDocument(){}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		currentTag = qName;
		// Clearing here drops whitespace collected between elements before a new tag's text
		// starts.
		textBuffer = "";
		
		// geoInfos is created only here, so geoPointInfo entries found outside a result element
		// would meet a null list.
		if(localName.equals("result")){
			geoInfos = new ArrayList();
		}

	}

}
