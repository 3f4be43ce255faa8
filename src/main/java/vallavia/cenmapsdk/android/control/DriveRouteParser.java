/*
 * Turns a drive-route request into a query URL, fetches the XML reply over HTTP and parses it with
 * SAX into a CNMKDriveRouteResult of one or more routes with their steps. prepareRequest must run
 * before run, because it sets the URL, the request and the start and end points that the parse
 * callbacks read. During the parse, startElement records the current element name and a section
 * marker, characters writes values into the current route or step, and endElement closes steps and
 * routes and appends them. run always ends by posting MSG_ROUTE_READY with requestId, and hasError
 * and errorMsg tell the receiver whether the result is usable.
 */
package vallavia.cenmapsdk.android.control;

import android.util.Log;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteInfo;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteReqParam;
import vallavia.cenmapsdk.android.search.driver.CNMKDriveRouteResult;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class DriveRouteParser extends DefaultHandler implements Task {

	/**
	 * Cleared at the start of run. It is set when the connection or the parse fails, or when the
	 * reply contains an errorMsg element.
	 */
	boolean hasError=false;

	/**
	 * Replaced by the request's cost model in prepareRequest.
	 */
	int costModel=1;
	int criteria=3;
	
	int shpFlag=2;
	int unit=1;
	String unitLabel="KM";
	int numAlt=3;
	
	/**
	 * Maps a direction code from 0 to 8 to a label: Chinese for langcode 1 and space-padded
	 * English for langcode 2. Any other code or language gives an empty string, so
	 * directionName(3, 2) returns " North " and directionName(9, 2) returns "".
	 */
	private String directionName(int dirNumber,int langcode) {
		String name="";
		if(langcode==1){
			switch (dirNumber) {
			case 0:name="无方向";break;
			case 1:name="东";break;
			case 2:name="东北";break;
			case 3:name="北";break;
			case 4:name="西北";break;
			case 5:name="西";break;
			case 6:name="西南";break;
			case 7:name="南";break;
			case 8:name="东南";break;
			default:break;
			}
		}else if(langcode==2){
			switch (dirNumber) {
			case 0:name=" Invalid ";break;
			case 1:name=" East ";break;
			case 2:name=" Northeast ";break;
			case 3:name=" North ";break;
			case 4:name=" Northwest ";break;
			case 5:name=" West ";break;
			case 6:name=" Southwest ";break;
			case 7:name=" South ";break;
			case 8:name=" Southeast ";break;
			default:break;
			}
		}
		return name;
		
	}
	
	/**
	 * Maps an action code from 0 to 16 the same way as directionName. In English, codes 5 and 6
	 * share the labels of codes 1 and 2.
	 */
	private String actionName(int actionNumber,int langcode) {
		String name="";
		if(langcode==1){
			switch (actionNumber) {
			case 0:name="无动作";break;
			case 1:name="左转";break;
			case 2:name="右转";break;
			case 3:name="靠左";break;
			case 4:name="靠右";break;
			case 5:name="偏左转";break;
			case 6:name="偏右转";break;
			case 7:name="左后转";break;
			case 8:name="右后转";break;
			case 9:name="左转掉头";break;
			case 10:name="右转掉头";break;
			case 11:name="并线";break;
			case 12:name="减速行驶";break;
			case 13:name="直行";break;
			case 14:name="进入环岛";break;
			case 15:name="退出环岛";break;
			case 16:name="到达目的地.";break;
			default:break;
			}
		}else if(langcode==2){
			switch (actionNumber) {
			case 0:name=" Invalid ";break;
			case 1:name=" Turn Left ";break;
			case 2:name=" Turn Right ";break;
			case 3:name=" Keep Left ";break;
			case 4:name=" Keep Right ";break;
			case 5:name=" Turn Left ";break;
			case 6:name=" Turn Right ";break;
			case 7:name=" Turn Hard Left ";break;
			case 8:name=" Turn Hard Right ";break;
			case 9:name=" Left U-Turn ";break;
			case 10:name=" Right U-Turn ";break;
			case 11:name=" Pass a Mergence ";break;
			case 12:name=" Drive Slow ";break;
			case 13:name=" Stay Straight ";break;
			case 14:name=" Enter Roundabout ";break;
			case 15:name=" Leave Roundabout ";break;
			case 16:name=" Arrival Destination.";break;
			default:break;
		}
		}	
		return name;
	}
	
	
	/**
	 * Kept after prepareRequest because the parse callbacks read its language code and plan nodes.
	 */
	CNMKDriveRouteReqParam request;
	/**
	 * Each point is written as "0,lon,lat", with the start first, via points in list order and the
	 * end last, followed by the query options. With one via point the list reads
	 * point=0,lonS,latS,0,lonV,latV,0,lonE,latE. Always returns true.
	 */
	public boolean prepareRequest(CNMKDriveRouteReqParam aReq)
	{
		StringBuffer sb=new StringBuffer();		
		request=aReq;	
		costModel=request.getCostModel();
		// Kept so that endElement can copy the start position onto every parsed route.
		startPos=aReq.getStartPoint().getPos();
		endPos=aReq.getEndPoint().getPos();	
		sb.append("routequery/routequery.xml?point=0,");
		sb.append(CNMKCommon.E6Towgs84(startPos.getLongitudeE6())).append(",");
		sb.append(CNMKCommon.E6Towgs84(startPos.getLatitudeE6())).append(",");
		
		if(request.getViaPoint().size()>0){
			for(int i=0;i<request.getViaPoint().size();i++)
			{
				// Every via point gets the same leading 0 and trailing comma as the start point,
				// so the end point can follow with no separator check.
				sb.append("0"+",");
				sb.append(CNMKCommon.E6Towgs84(((CNMKPlanNode) request.getViaPoint().get(i)).getPos().getLongitudeE6())).append(",");
				sb.append(CNMKCommon.E6Towgs84(((CNMKPlanNode) request.getViaPoint().get(i)).getPos().getLatitudeE6())).append(",");
			}
		}
		sb.append("0"+",");
		sb.append(CNMKCommon.E6Towgs84(endPos.getLongitudeE6()));
		sb.append(",").append(CNMKCommon.E6Towgs84(endPos.getLatitudeE6()));
		sb.append("&costmodel=").append(request.getCostModel());
		sb.append("&shpflag=").append(request.getShpflag());
		sb.append("&numalt=").append(request.getNumAlt());
		sb.append("&criteria=").append(request.getCriteria());
		sb.append("&unit=").append(request.getUnit());
		sb.append("&lang=").append(request.getLangCode());
	
			
		// run reads this URL, which stays null until prepareRequest has run.
		requestUrl=CNMKSearchMgr.buildURL(sb.toString());
		return true;
	}
	
	/**
	 * Sent with MSG_ROUTE_READY so the receiver can match the reply to its request.
	 */
	int requestId=0;
	/**
	 * Names the container whose string elements are being read: "EndPos", "RoadName" or "SegPos",
	 * or empty outside them.
	 */
	String section="";
	/**
	 * Flips at the end of each string in a pair. In EndPos and SegPos, false means the longitude
	 * comes next and true the latitude; in RoadName, false means the type code and true the name.
	 */
	boolean isLatitude=false;
	boolean ready=true;

	/**
	 * Holds a clist longitude until its latitude arrives and the point can be built.
	 */
	double longitude=0;
	double latitude=0;
	
	String requestUrl=null;
	CNMKDriveRouteResult result=null;
	/**
	 * Fetches and parses requestUrl on the calling thread. Any exception is caught, printed and
	 * kept in errorMsg.
	 */
	public int run()
	{
		try
		{
		// Reset so a reused parser does not report the previous run's failure.
		hasError=false;
		HttpSession session=new HttpSession();
		if(session.open(requestUrl))
		{
			session.readResponse();
			String xmlInfo = new String(session.getBytes(),"UTF-8");
			//只截取到“</response>”为止的xml内容
			String endresponse = "</response>";//结尾标志
			// Keeps the text up to and including the first "</response>", because a SAX parse
			// fails on non-whitespace content after the root element.
			String newxmlinfo = xmlInfo.substring(0, xmlInfo.indexOf(endresponse)+endresponse.length());
			
			SAXParserFactory factory=SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which every callback below
			// matches on.
			factory.setNamespaceAware(true);
			SAXParser parser=factory.newSAXParser();
			XMLReader reader=parser.getXMLReader();
			reader.setContentHandler(this);
			InputSource source=new InputSource(new StringReader(newxmlinfo));
			source.setEncoding("UTF-8");
			reader.parse(source);	
				
		}
		else
		{
			hasError=true;
		}
		}
		catch(Exception e){
			e.printStackTrace();
			hasError = true;
			errorMsg = e.toString();
			
		}	
		// Posted on success and failure alike, so the receiver must check hasError.
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_ROUTE_READY, requestId);
		return 0;
	}

	 /**
	  * characters chooses its branch by this name.
	  */
	 private String elementName = null;
	 /**
	  * Created when a routeInfo element opens and appended to result when it closes. Distsum,
	  * duration and the other route fields are written into it.
	  */
	 private CNMKRoute driveRoute = null;
	 /**
	  * The step being built. It is created at each segmt start and added to driveRoute at its end.
	  */
	 private CNMKDriveRouteInfo routeInfo=null;
	 GeoPoint startPos=null;
	 GeoPoint endPos=null;

	 /**
	  * Type code from the first string of a roadName pair: 1 sends the name to setChiRoadName, 2
	  * sends it to setEngRoadName, and any other value drops it.
	  */
	 int roadNameType=0;
	 /**
	  * Collects a coordinate across several characters calls, because SAX may split one text node.
	  * It is parsed and cleared when its string element ends.
	  */
	 String coordText="";
	 
	 
	 @Override
	 public void startElement(String uri, String localName, String qName,Attributes attributes) {
		 elementName = localName;
		 if(localName.indexOf("errorMsg")!=-1){
			 hasError=true;
		 }
		 if (localName.indexOf("routeInfo") != -1) {
			 driveRoute = new CNMKRoute();
			 driveRoute.setLangCode(request.getLangCode());
		 } 
		 else if (localName.indexOf("distsum") != -1) {
			 driveRoute.getDistsum().setUnit(attributes.getValue(0));
		 } 
		 else if (localName.indexOf("endPoint") != -1){ 
			 // Marks that string elements up to the closing endPoint hold the end coordinates.
			 section="EndPos";
		 }
		 else if (localName.indexOf("duration") != -1) {
			 driveRoute.getDuration().setUnit(attributes.getValue(0));
		 } 
		 else if (localName.indexOf("consumption") != -1) {
			 driveRoute.getConsumption().setUnit(attributes.getValue(0));
		 } 
		 else if (localName.indexOf("segmt") != -1) {
			 routeInfo = new CNMKDriveRouteInfo();
		 } 
		 else if (localName.equals("dist")) {
			 routeInfo.getDist().setUnit(attributes.getValue(0));
		 } 
		 else if (localName.indexOf("roadName") != -1) {
			 section="RoadName";
		 }
		 
		 else if (localName.equals("clist")){
			 section="SegPos";
		 }
	
	 }

	 StringBuffer roadNameBuf = new StringBuffer();
	 
	 String guideContent="";
	 @Override
	 public void endElement(String uri, String localName, String qName) {
		 if (localName.indexOf("endPoint") != -1){ 
			 section="";
		 }
		 // A separate if, outside the chain below, because end-point strings only need the flip;
		 // their values were already set in characters.
		 if (localName.indexOf("string") != -1 && section.indexOf("EndPos") !=-1){
			 isLatitude = isLatitude == true ? false : true;
		 }	 	
		 if (localName.equals("clist")){
			 section="";
		 }			 
		
		 else if (localName.indexOf("roadName") != -1){
			 section="";
		 }
		 else if (localName.indexOf("segmt") != -1){
			 // Joins the step's fields with ";" in this order: Chinese name, English name,
			 // direction, distance, unit, action. For example, in English with a 0.3 KM distance
			 // and codes 1 and 1, the string ends in "; East ;0.3;KM; Turn Left ".
			 guideContent = routeInfo.getChiRoadName()+";"+routeInfo.getEngRoadName()+";"+routeInfo.getDir()+";"+routeInfo.getDist().getValue()+";"+routeInfo.getDist().getUnit()+";"+routeInfo.getAction();
			 routeInfo.setGuideContent(guideContent);
			 driveRoute.addStepList(routeInfo);
		 }
		 else if (localName.indexOf("string") != -1 && section.indexOf("RoadName") !=-1){
			 // A fresh buffer for each string keeps the type code and the following name apart.
			 roadNameBuf = new StringBuffer();
			 isLatitude = isLatitude == true ? false : true;			 
		 }
		
		 else if (localName.indexOf("string") != -1 && section.indexOf("SegPos") !=-1){
			 // The first string of a pair is the longitude, and a point is added only when the
			 // second string, the latitude, ends. So "116.3" followed by "39.9" adds
			 // GeoPoint(39.9, 116.3).
			 if (isLatitude == false) {
				 longitude = Double.parseDouble(coordText);
			 } 
			 else {
				 latitude = Double.parseDouble(coordText);
				 GeoPoint pointinfo=new GeoPoint(latitude,longitude);
				 routeInfo.getClist().add(pointinfo);
			 }
			 isLatitude = isLatitude == true ? false : true;
			 // Cleared so that the next coordinate does not append to this one.
			 coordText="";
		 }
		 else if (localName.indexOf("routeInfo") != -1){ 
			 // The start position comes from the request, not from the reply.
			 driveRoute.getStartNode().getPos().setLongitudeE6(startPos.getLongitudeE6());
			 driveRoute.getStartNode().getPos().setLatitudeE6(startPos.getLatitudeE6());
			 // Via nodes are listed as start, then end, then each via point in request order.
			 driveRoute.setViaNodeList(request.getStartPoint());
			 driveRoute.setViaNodeList(request.getEndPoint());
			 if(request.getViaPoint().size()>0){
				 for(int i=0;i<request.getViaPoint().size();i++)
				 {
					driveRoute.setViaNodeList((CNMKPlanNode) request.getViaPoint().get(i));					
				 }
			 }
			 // Each routeInfo adds one route, so a reply with alternatives yields several routes
			 // in reply order.
			 result.addRoute(driveRoute);
			 section="";
		 }
		 // Text between elements (an indented reply) belongs to none of them.
		 elementName="";
	 }

	 @Override
	 public void characters(char ch[], int start, int length) {
		 String text = new String(ch, start, length);
		 if(elementName.indexOf("statusCode")!=-1){
			result.setStatusCode(Integer.parseInt(text));
		 }
		 else if (elementName.indexOf("errorMsg") != -1) {
			 // Appended because the message may arrive in several chunks.
			 errorMsg+=text;
		 } 
		 else if (elementName.indexOf("responseID") != -1) {
			 result.setResponseID(text);
		 } 
		 else if (elementName.indexOf("distsum") != -1) {
			 driveRoute.getDistsum().setValue(Float.parseFloat(text));//里程
		 } 	 
		 else if (elementName.indexOf("string") != -1 && section.indexOf("EndPos") !=-1){
			 if (isLatitude == false) {
				 double trueLongitude = Double.parseDouble(text);
				 driveRoute.getEndNode().getPos().setLongitudeE6(CNMKCommon.convertLonLat2E6(trueLongitude));
			 } 
			 else {
				 double trueLatitude = Double.parseDouble(text);
				 driveRoute.getEndNode().getPos().setLatitudeE6(CNMKCommon.convertLonLat2E6(trueLatitude));
			 }
		 }
		 else if (elementName.indexOf("duration") != -1) {
			 driveRoute.getDuration().setValue(Float.parseFloat(text));//估计时间    
		 } 
		 else if (elementName.indexOf("consumption") != -1) {
			 driveRoute.getConsumption().setValue(Float.parseFloat(text));
		 } 
		 else if (elementName.indexOf("costModel") != -1) {
			 driveRoute.setCostModel(Integer.parseInt(text));
		 } 	 
		 else if (elementName.indexOf("roadIndex") != -1) {
			 driveRoute.setRoadIndex(Integer.parseInt(text));
		 } 
		 else if (elementName.indexOf("toll") != -1) {
			 driveRoute.setToll(Integer.parseInt(text));
		 } 		 	 
		 else if (elementName.indexOf("traffic") != -1) {
			 driveRoute.setTraffic(Integer.parseInt(text));
		 } 
		 else if (elementName.indexOf("envelope") != -1) {
			 // Expects four comma-separated values, lon1, lat1, lon2 and lat2, counted in
			 // DEGREE2UNIT units per degree. Each is divided back to degrees and then converted to
			 // E6.
			 String[] corners=text.split(",");
			 double lon1=Double.parseDouble(corners[0])/CNMKCommon.DEGREE2UNIT;
			 double lat1=Double.parseDouble(corners[1])/CNMKCommon.DEGREE2UNIT;
			 double lon2=Double.parseDouble(corners[2])/CNMKCommon.DEGREE2UNIT;
			 double lat2=Double.parseDouble(corners[3])/CNMKCommon.DEGREE2UNIT;
			 driveRoute.getEnvelope().setLon1(CNMKCommon.convertLonLat2E6(lon1));
			 driveRoute.getEnvelope().setLat1(CNMKCommon.convertLonLat2E6(lat1));
			 driveRoute.getEnvelope().setLon2(CNMKCommon.convertLonLat2E6(lon2));
			 driveRoute.getEnvelope().setLat2(CNMKCommon.convertLonLat2E6(lat2));
		 }	
		 else if (elementName.indexOf("via1side") != -1) {
			 driveRoute.setVia1side(Integer.parseInt(text));
		 } 	 
		 else if (elementName.indexOf("via1distance") != -1) {
			 driveRoute.setVia1distance(Integer.parseInt(text));
	 	 } 
		 else if (elementName.indexOf("segcnt") != -1) {
			 driveRoute.setStepCount(Integer.parseInt(text));
		 }
		 else if (elementName.equals("dist")) {
			 routeInfo.getDist().setValue(Float.parseFloat(text)); //每步导航距离
		 } 
		 else if (elementName.indexOf("string") != -1 && section.indexOf("RoadName") !=-1) {

			 if (isLatitude == false) {
				 roadNameType=Integer.parseInt(text);
			 }
			 else{
				 // The setter runs after each chunk with the growing buffer, so the last call
				 // stores the whole name.
				 roadNameBuf.append(text);
				 if(roadNameType==1){
					routeInfo.setChiRoadName(roadNameBuf.toString());
				 }
				 else if(roadNameType==2){
					routeInfo.setEngRoadName(roadNameBuf.toString());
				 }
			 }
		 }
		 else if (elementName.indexOf("dir") != -1) {
			 routeInfo.setDir(directionName(Integer.parseInt(text), request.getLangCode()));
			 routeInfo.setDirFlag(Integer.parseInt(text));
		 } 
		 else if (elementName.indexOf("action") != -1) {
			 routeInfo.setAction(actionName(Integer.parseInt(text), request.getLangCode()));
			 routeInfo.setActionFlag(Integer.parseInt(text));
		 } 
		 else if (elementName.indexOf("clistcnt") != -1) {
			 routeInfo.setClistcnt(Integer.parseInt(text));
		 } 	
		 else if (elementName.indexOf("string") != -1 && section.indexOf("SegPos") !=-1){	 
			
			 // Chunks are joined here and parsed once, when the string element ends.
			 coordText+=text;
		 }	 
	 }

	 @Override
	 public void startDocument() {
	 	Log.d("route", "开始解析....");
	 	// A new result is created for each parse, so each run replaces the previous result.
	 	result=new CNMKDriveRouteResult();
	 }

	 @Override
	 public void endDocument() {
	 	Log.d("route", "解析完毕....");
	 }

	 /**
	  * Gathers the text of errorMsg elements, and is overwritten with the exception text when run
	  * fails.
	  */
	 String errorMsg="";
}
