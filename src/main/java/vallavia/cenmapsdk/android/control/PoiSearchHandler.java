/*
 * Builds one POI search request and parses its XML reply. A build call turns a request param into
 * a query string, sets serviceUrl and the Content-Type and SOAPAction headers, and stores the key,
 * rect or circle param in a field. run() opens serviceUrl through HttpSession and cuts the reply
 * after its closing response tag. It then parses the reply with this object as SAX content
 * handler, so startElement, characters and endElement fill result, hasError and errorMessage, and
 * copy the saved params and searchId into result. Whatever the outcome, run() then posts
 * MSG_POI_RESULT with searchId.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoCircle;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.search.CNMKPoiInfo;
import vallavia.cenmapsdk.android.search.CNMKPoiResult;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiCircleReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiIdReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiKeyReqParam;
import vallavia.cenmapsdk.android.search.poi.CNMKPoiRectReqParam;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler and Task for one POI search: a build*Query call prepares requestUrl, serviceUrl and
 * headers, run() opens serviceUrl and parses the XML reply into result, hasError and errorMessage.
 * The request params are kept in fields after building, so endElement can copy them into the
 * result.
 */
class PoiSearchHandler extends DefaultHandler implements Task {
    String requestUrl = null;
    /**
     * This is the full request address that run() opens. It stays null until a build method runs;
     * run() would then throw at its first use, and the outer catch would set hasError.
     */
    String serviceUrl = null;
    /**
     * All build methods share this map and put the same two keys into it, so a later build
     * replaces the earlier values rather than adding headers.
     */
    Map requestHeaders = new HashMap();
    /**
     * Not set in this class; endElement copies it into the result, and run() passes it along with
     * MSG_POI_RESULT.
     */
    int searchId = 0;
    /**
     * startElement creates a new result at each result element, so a second parse of the same
     * reply replaces it.
     */
    CNMKPoiResult result = null;
    /**
     * Set from the statusCode element, where any text but 120000 counts as an error. It is also
     * set by a session that fails to open and by any exception caught in run().
     */
    boolean hasError = false;
    String errorMessage = null;
    /**
     * These hold the first and second string values of the current POI between endElement calls,
     * until both are known and a GeoPoint can be built.
     */
    private double pointX, pointY;
    /**
     * Saved by buildIdQuery; unlike the other three params, endElement does not copy it into
     * result.
     */
    private CNMKPoiIdReqParam idParam;
    /**
     * These stay set across searches on the same handler once a build method stores them, and
     * endElement copies every non-null one into each result.
     */
    private CNMKPoiKeyReqParam keyParam;
    private CNMKPoiRectReqParam rectParam;
    private CNMKPoiCircleReqParam circleParam;
    /**
     * Each build method fills this with the seven allowed type names before filtering a param's
     * searchtype. Keys and values are the same string, so repeated puts change nothing.
     */
    private Map searchTypes = new HashMap();// poi, road, cross, apt, busline, busstation, area
    
    /**
     * Returns true only when newPageIndex differs from the page stored in result. In that case the
     * request is rebuilt, at newPageIndex, from each kind of params saved in result.
     */
    public boolean hasPageChanged(CNMKPoiResult result, int newPageIndex) {
        boolean isNewSearch = true;
        // Same page: nothing is rebuilt and the current serviceUrl is kept.
        if (result.getPageIndex() == newPageIndex){
            isNewSearch = false;
        }
        
        // Each builder overwrites serviceUrl and the headers. If a result holds several kinds of
        // param, the circle query, built last, is the one left in serviceUrl. The new page number
        // is also written back into the stored param object.
        if (isNewSearch) {
            if (result.getKeyParam() != null){
                result.getKeyParam().setPageNumber(newPageIndex);
                buildKeyQuery(result.getKeyParam());
            }
            
            if (result.getRectParam() != null){
                result.getRectParam().setPageNumber(newPageIndex);
                buildRectQuery(result.getRectParam());
            }
            
            if (result.getCircleParam() != null){
                result.getCircleParam().setPageNumber(newPageIndex);
                buildCircleQuery(result.getCircleParam());
            }
        }
        
        return isNewSearch;
    }
    
    /**
     * adcode, key and searchtype in circleParam must be non-null, since equals is called on each.
     * The method returns true in every case; if the key fails to encode, the error is only printed
     * and the key is left out.
     */
    public boolean buildCircleQuery(CNMKPoiCircleReqParam circleParam) {
        requestUrl = CNMKSearchMgr.buildURL("");

        // Parameters are appended as name=value pairs joined by '&'. When adcode is empty, the
        // string begins with '&isresemble'.
        String str = "";

        // adcode
        if (!circleParam.getAdcode().equals(""))
            str += "adcode=" + circleParam.getAdcode();

        // isresemble, areaoper
        str = str + "&isresemble=0&areaoper=1";

        // query keywords
        try {
            // The key is percent-encoded as UTF-8, so spaces and non-ASCII text survive in the
            // query string.
            if (!circleParam.getKey().equals(""))
                str += "&key=" + java.net.URLEncoder.encode(circleParam.getKey(),"utf8");
        }catch(java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // search type
        searchTypes.put("poi", "poi");
        searchTypes.put("road", "road");
        searchTypes.put("cross", "cross");
        searchTypes.put("apt", "apt");
        searchTypes.put("busline", "busline");
        searchTypes.put("busstation", "busstation");
        searchTypes.put("area", "area");
        // Unknown type names are dropped. datatype starts as all, a known first token replaces it,
        // and known later tokens are appended. For example, "poi,road" gives poi,road, "bus,road"
        // gives all,road, and "bus" alone gives all. Tokens are not trimmed, so " road" does not
        // match.
        if (!circleParam.getSearchtype().equals("")) {
            String datatype = "all";
            String[] types = circleParam.getSearchtype().split(",");
            for (int i=0; i<types.length; i++){
                if (searchTypes.get(types[i])!=null){
                    if (i == 0){
                        datatype = types[i];
                    }
                    else{
                        datatype = datatype + "," + types[i];
                   }
                }
            }
            str = str + "&type=" + datatype;
        }
        
        // Poi info type
        if (circleParam.getCategory() != null){
            if (circleParam.getCategory().size() > 0){
                ArrayList categorys = circleParam.getCategory();
                
                // Only the first five categories are sent. With seven entries, indexes 0 to 4 are
                // joined by commas and the last two are ignored.
                int maxType = 5;
                int types = categorys.size();
                String datatype = "";
                if (types >= maxType){
                    types = maxType;
                }
                for (int i=0; i<types; i++){
                    if (i == 0){
                        datatype += String.valueOf(categorys.get(i));
                    }
                    else{
                        datatype = datatype + "," + String.valueOf(categorys.get(i));
                   }
                }
                str = str + "&datatype=" + datatype;
            }
        }

        // A negative page number becomes 1; zero is passed through unchanged.
        if (circleParam.getPageNumber() < 0) {
            str = str + "&pageNumber=1";
        } else
            str = str + "&pageNumber=" + circleParam.getPageNumber();

        // A pageCount outside 0 to 199 falls back to 10, so 200 is sent as 10 while 199 is sent as
        // is.
        if (circleParam.getPageCount() < 0 || circleParam.getPageCount() >= 200)
            str = str + "&pageCount=10";
        else
            str = str + "&pageCount=" + circleParam.getPageCount();

        // Only language 0 or 1 is sent; any other value becomes 0.
        if ((circleParam.getLanguage() < 0) || (circleParam.getLanguage() > 1))
            str = str + "&language=0";
        else
            str = str + "&language=" + circleParam.getLanguage();

        // geo-circle and inradius/seq
        if ( circleParam.getCircle() != null ) {
            GeoCircle circle = circleParam.getCircle();
            // The centre's stored lon and lat are divided by CoordScale.LV*1e6 and appended as
            // doubles in Java's default text form.
            str = str + "&centerlon=" + circle.getCenterPos().lon/(CoordScale.LV*1e6);
            str = str + "&centerlat=" + circle.getCenterPos().lat/(CoordScale.LV*1e6);

            // A radius of zero or less, or over 500000, is replaced by 500. Without a circle, the
            // centre and radius are left out entirely.
            if (circle.getRadius() <= 0 || circle.getRadius() > 500000)
                str = str + "&radius=500";
            else
                str = str + "&radius=" + circle.getRadius();
        }
        // A negative inradius or seq is sent as 0.
        if (circleParam.getInRadis() < 0)
            str = str + "&inradius=0";
        else
            str = str + "&inradius=" + circleParam.getInRadis();

        if (circleParam.getSeq() < 0)
            str = str + "&seq=0";
        else
            str = str + "&seq=" + circleParam.getSeq();

        // Compose the service URL and headers
        this.circleParam = circleParam;
        // The param is saved before the URL is built so that endElement can see it.
        this.serviceUrl = CNMKSearchMgr.buildRequestUrl(str, "keyquery", "surround");
        requestHeaders.put("Content-Type", CNMKSearchMgr.contentType());
        requestHeaders.put("SOAPAction", CNMKSearchMgr.buildPathUrl("keyquery", "surround"));
        return true;
    }
    
    /**
     * Looks a POI up by id. It sends only language, adcode, id and type, with no paging, category
     * or area, and the id is appended without URL encoding. adcode, POIid and searchtype must be
     * non-null.
     */
    public boolean buildIdQuery(CNMKPoiIdReqParam idParam) {
        requestUrl = CNMKSearchMgr.buildURL("");

        String str = "";
        // Language
        if ( (idParam.getLanguage() <0) || (idParam.getLanguage() > 1) )
            str += "language=0";
        else
            str += "language=" + idParam.getLanguage();
        
        // Adcode
        if ( !idParam.getAdcode().equals("") )
            str += "&adcode=" + idParam.getAdcode();
        
        // POI id
        if ( !idParam.getPOIid().equals("") )
            str += "&id=" + idParam.getPOIid();

        // search type
        searchTypes.put("poi", "poi");
        searchTypes.put("road", "road");
        searchTypes.put("cross", "cross");
        searchTypes.put("apt", "apt");
        searchTypes.put("busline", "busline");
        searchTypes.put("busstation", "busstation");
        searchTypes.put("area", "area");
        // Same type filtering as the other builders: "apt,busline" gives apt,busline, and an
        // unknown first token leaves all in front.
        if (!idParam.getSearchtype().equals("")) {
            String datatype = "all";
            String[] types = idParam.getSearchtype().split(",");
            for (int i=0; i<types.length; i++){
                if (searchTypes.get(types[i])!=null){
                    if (i == 0){
                        datatype = types[i];
                    }
                    else{
                        datatype = datatype + "," + types[i];
                   }
                }
            }
            str = str + "&type=" + datatype;
        }
        
        // Compose the service URL and headers
        this.serviceUrl = CNMKSearchMgr.buildRequestUrl(str, "keyquery", "idquery");
        requestHeaders.put("Content-Type", CNMKSearchMgr.contentType());
        requestHeaders.put("SOAPAction", CNMKSearchMgr.buildPathUrl("keyquery", "idquery"));
        this.idParam = idParam;
        return true;
    }
    
    /**
     * Keyword search with paging but no area. adcode, key, types, categories, page, page count and
     * language follow the same rules as in buildCircleQuery.
     */
    public boolean buildKeyQuery(CNMKPoiKeyReqParam keyParam) {
        requestUrl = CNMKSearchMgr.buildURL("");

        String str = "";

        // adcode
        if (!keyParam.getAdcode().equals(""))
            str += "adcode=" + keyParam.getAdcode();

        // isresemble, areaoper
        str = str + "&isresemble=0&areaoper=1";

        // query keywords
        try {
            if ( !keyParam.getKey().equals("") )
                str += "&key=" + java.net.URLEncoder.encode(keyParam.getKey(),"utf8");
        }catch(java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // search type
        searchTypes.put("poi", "poi");
        searchTypes.put("road", "road");
        searchTypes.put("cross", "cross");
        searchTypes.put("apt", "apt");
        searchTypes.put("busline", "busline");
        searchTypes.put("busstation", "busstation");
        searchTypes.put("area", "area");
        if (!keyParam.getSearchtype().equals("")) {
            String datatype = "all";
            String[] types = keyParam.getSearchtype().split(",");
            for (int i=0; i<types.length; i++){
                if (searchTypes.get(types[i])!=null){
                    if (i == 0){
                        datatype = types[i];
                    }
                    else{
                        datatype = datatype + "," + types[i];
                   }
                }
            }
            str = str + "&type=" + datatype;
        }
        
        // Poi info type
        if (keyParam.getCategory() != null){
            if (keyParam.getCategory().size() > 0){
                ArrayList categorys = keyParam.getCategory();
                
                int maxType = 5;
                int types = categorys.size();
                String datatype = "";
                if (types >= maxType){
                    types = maxType;
                }
                for (int i=0; i<types; i++){
                    if (i == 0){
                        datatype += String.valueOf(categorys.get(i));
                    }
                    else{
                        datatype = datatype + "," + String.valueOf(categorys.get(i));
                   }
                }
                str = str + "&datatype=" + datatype;
            }
        }

        // Page number and count
        if (keyParam.getPageNumber() < 0) {
            str = str + "&pageNumber=1";
        } else
            str = str + "&pageNumber=" + keyParam.getPageNumber();

        // For example, a pageCount of 250 is sent as 10, while 50 is sent as 50.
        if (keyParam.getPageCount() < 0 || keyParam.getPageCount() >= 200)
            str = str + "&pageCount=10";
        else
            str = str + "&pageCount=" + keyParam.getPageCount();

        if ((keyParam.getLanguage() < 0) || (keyParam.getLanguage() > 1))
            str = str + "&language=0";
        else
            str = str + "&language=" + keyParam.getLanguage();

        // Compose the service URL and headers
        this.keyParam = keyParam;
        // buildRequestUrl gets an empty first part and keyquery here. The SOAPAction header below
        // is built from keyquery and bbox, the same pair buildRectQuery uses.
        serviceUrl = CNMKSearchMgr.buildRequestUrl(str, "", "keyquery");
        requestHeaders.put("Content-Type", CNMKSearchMgr.contentType());
        requestHeaders.put("SOAPAction", CNMKSearchMgr.buildPathUrl("keyquery", "bbox"));
        return true;
    }
    
    /**
     * This works like buildKeyQuery plus the four edges of the rectangle, except that language is
     * written first and only once.
     */
    public boolean buildRectQuery(CNMKPoiRectReqParam rectParam) {
        // Convert to URL
        requestUrl = CNMKSearchMgr.buildURL("");

        String str = "";
        if ( (rectParam.getLanguage() <0) || (rectParam.getLanguage() > 1) )
            str += "language=0";
        else
            str += "language=" + rectParam.getLanguage();

        // isresemble, areaoper
        str = str + "&isresemble=0&areaoper=1";

        // adcode
        if ( !rectParam.getAdcode().equals("") )
            str += "&adcode=" + rectParam.getAdcode();

        // query keywords
        try {
            if ( !rectParam.getKey().equals("") )
                str += "&key=" + java.net.URLEncoder.encode(rectParam.getKey(),"utf8");
        }catch(java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // search type
        searchTypes.put("poi", "poi");
        searchTypes.put("road", "road");
        searchTypes.put("cross", "cross");
        searchTypes.put("apt", "apt");
        searchTypes.put("busline", "busline");
        searchTypes.put("busstation", "busstation");
        searchTypes.put("area", "area");
        if (!rectParam.getSearchtype().equals("")) {
            String datatype = "all";
            String[] types = rectParam.getSearchtype().split(",");
            for (int i=0; i<types.length; i++){
                if (searchTypes.get(types[i])!=null){
                    if (i == 0){
                        datatype = types[i];
                    }
                    else{
                        datatype = datatype + "," + types[i];
                   }
                }
            }
            str = str + "&type=" + datatype;
        }
        
        // Poi info type
        if (rectParam.getCategory() != null){
            if (rectParam.getCategory().size() > 0){
                ArrayList categorys = rectParam.getCategory();
                
                int maxType = 5;
                int types = categorys.size();
                String datatype = "";
                if (types >= maxType){
                    types = maxType;
                }
                for (int i=0; i<types; i++){
                    if (i == 0){
                        datatype += String.valueOf(categorys.get(i));
                    }
                    else{
                        datatype = datatype + "," + String.valueOf(categorys.get(i));
                   }
                }
                str = str + "&datatype=" + datatype;
            }
        }

        // Page number and count
        if (rectParam.getPageNumber() < 0) {
            str = str + "&pageNumber=1";
        } else
            str = str + "&pageNumber=" + rectParam.getPageNumber();

        if (rectParam.getPageCount() < 0 || rectParam.getPageCount() >= 200)
            str = str + "&pageCount=10";
        else
            str = str + "&pageCount=" + rectParam.getPageCount();

        // Geo-rect
        if ( rectParam.getGeoRect() != null ) {
            GeoRect rect = rectParam.getGeoRect();
            // leftLon maps to lon1, rightLon to lon2, topLat to lat1 and bottomLat to lat2, each
            // divided by CoordScale.LV*1e6. Without a rect, these parameters are left out.
            str = str + "&lon1=" + rect.leftLon/(CoordScale.LV*1e6);
            str = str + "&lon2=" + rect.rightLon/(CoordScale.LV*1e6);
            str = str + "&lat1=" + rect.topLat/(CoordScale.LV*1e6);
            str = str + "&lat2=" + rect.bottomLat/(CoordScale.LV*1e6);
        }

        // Compose the service URL and headers
        this.rectParam = rectParam;
        serviceUrl = CNMKSearchMgr.buildRequestUrl(str, "keyquery", "bbox");
        requestHeaders.put("Content-Type", CNMKSearchMgr.contentType());
        requestHeaders.put("SOAPAction", CNMKSearchMgr.buildPathUrl("keyquery", "bbox"));
        return true;
    }
    
    /**
     * Holds the trimmed reply during run() so that a second parse can reuse it; cleared at the end
     * of run().
     */
    private String xmlBuffer = null;
    /**
     * Qualified name of the most recently opened element. characters uses it to decide whether
     * text is kept, and it is not reset when an element ends.
     */
    private String currentTag = null;
    private boolean parseOk = true;
    /**
     * Counts string elements within the current POI: index 0 gives pointX and index 1 gives
     * pointY. It goes back to zero only when an apttype element ends.
     */
    private int stringIndex = 0;

    /**
     * POIs of the current result. The list is created at each result element and created again at
     * pageNumber.
     */
    private ArrayList pois = null;
    private CNMKPoiInfo currentPoi = null;
    /**
     * SAX may deliver one element's text in several characters calls, so the pieces are appended
     * here. The buffer is cleared at each start tag and at the end of each handled element.
     */
    private String textBuffer = "";

    @Override
    public void characters(char ch[], int start, int length) {
        // Only text inside the listed element names is kept. Text in any other element, such as
        // whitespace directly inside searchElement, is dropped.
        String s = new String(ch, start, length);
        if (currentTag.equals("statusCode")) {
            textBuffer += s;
        } else if (currentTag.equals("errorMsg")) {
            textBuffer += s;
        } else if (currentTag.equals("pageCount")) {
            textBuffer += s;
        } else if (currentTag.equals("pageNumber")) {
            textBuffer += s;
        } else if (currentTag.equals("totalCount")) {
            textBuffer += s;
        } else if (currentTag.equals("id")) {
            textBuffer += s;
        } else if (currentTag.equals("pid")) {
            textBuffer += s;
        } else if (currentTag.equals("name")) {
            textBuffer += s;
        } else if (currentTag.equals("adcode")) {
            textBuffer += s;
        } else if (currentTag.equals("resultType")) {
            textBuffer += s;
        } else if (currentTag.equals("dataType")) {
            textBuffer += s;
        } else if (currentTag.equals("string")) {
            textBuffer += s;
        } else if (currentTag.equals("address")) {
            textBuffer += s;
        } else if (currentTag.equals("tel")) {
            textBuffer += s;
        } else if (currentTag.equals("apttype")) {
            textBuffer += s;
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qname) {
    // When result closes, the POI list is attached only if totalCount gave more than zero POIs,
    // and the saved params and searchId are copied in. If several params are set, the page index
    // comes from circle, else rect, else key, because later calls overwrite earlier ones.
    if (localName.equals("result")) {
        if (result.getNumPois() > 0) result.setPois(pois);
        result.setKeyParam(this.keyParam);
        if (this.keyParam != null){ 
            result.setPageIndex(keyParam.getPageNumber());
        }
        result.setRectParam(this.rectParam);
        if (this.rectParam != null){
            result.setPageIndex(rectParam.getPageNumber());
        }
        result.setCircleParam(this.circleParam);
        if (this.circleParam != null){
            result.setPageIndex(circleParam.getPageNumber());
        }
        result.setSearchID(searchId);
    } else if (localName.equals("searchElement")) {// save the built POI
        // Adds the POI built since the matching start tag. pois comes from the result start tag or
        // from the pageNumber branch.
        pois.add(currentPoi);
    } else if (localName.equals("statusCode")) {
        // 120000 is the only status treated as success; any other text, including empty text, sets
        // hasError.
        if (textBuffer.equals("120000"))
        hasError = false;
        else
        hasError = true;
        textBuffer = "";
    } else if (localName.equals("errorMsg")) {
        errorMessage = textBuffer;
        textBuffer = "";
    } else if (localName.equals("pageCount")) {
        // Integer.parseInt throws on empty or non-numeric text. The exception ends the parse, and
        // run() marks the search as failed.
        result.setPageSize(Integer.parseInt(textBuffer));
        textBuffer = "";
    } else if (localName.equals("pageNumber")) {
        // The reply's pageNumber value is used as the number of POIs on this page. It sizes a new
        // pois list, which drops any POIs added before it, and is stored as the current count.
        int count = Integer.parseInt(textBuffer);
        pois = new ArrayList(count);
        result.setCurrentNumPois(count);
        textBuffer = "";
    } else if (localName.equals("totalCount")) {
        int total = Integer.parseInt(textBuffer);
        result.setNumPois(total);
        // numPages is total divided by page size, rounded up: 23 with a page size of 10 gives 2,
        // plus 1 for the remainder, so 3. It is set only when getPageSize() is positive at this
        // point, and pageCount is the element that sets it.
        if (result.getPageSize() > 0 ){
            int numPages = total/result.getPageSize();
            if (total%result.getPageSize() > 0){
                numPages += 1;
            }
            result.setNumPages(numPages);
        }
        textBuffer = "";
    }
    else if (localName.equals("id")){
        currentPoi.setId(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("pid")){
        currentPoi.setPid(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("name")){
        currentPoi.setName(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("adcode")){
        currentPoi.setAdcode(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("resultType")){
        currentPoi.setResultType(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("dataType")){
        // The reply's dataType text is stored as the POI's category.
        currentPoi.setCategory(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("string")){
        // The first two string elements of a POI are read as numbers, into pointX and then pointY;
        // later ones only advance the counter. Double.valueOf throws on non-numeric text, which
        // ends the parse.
        if (stringIndex == 0) {
            pointX = Double.valueOf(textBuffer);
            stringIndex++;
        }
        else if (stringIndex == 1) {
            pointY = Double.valueOf(textBuffer);
            
            // GeoPoint is built with pointY before pointX. A POI that already has a point keeps
            // it, so the first pair wins.
            GeoPoint p = new GeoPoint(pointY, pointX);
            
            if(currentPoi.getGeoPoint()==null){
                currentPoi.setGeoPoint(p);
            }
            
            stringIndex++;
        }
        else {
            stringIndex++;
        }
        textBuffer = "";
    }
    else if (localName.equals("address")){
        currentPoi.setAddress(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("tel")){
        currentPoi.setTel(textBuffer);
        textBuffer = "";
    }
    else if (localName.equals("apttype")){
        currentPoi.setApttype(Integer.valueOf(textBuffer));
        // Resetting here readies the counter for the next POI. If a POI has no apttype, the
        // counter stays at 2 or more, and the next POI's coordinates are skipped.
        stringIndex = 0;
        textBuffer = "";
    }
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String qname, Attributes attrs) {
    // textBuffer is cleared at every opening tag, so only text after the most recently opened
    // element is kept.
    currentTag = qname;
    textBuffer = "";
    // A result element starts a fresh CNMKPoiResult and list, so each parse, including the second
    // pass in run(), replaces what an earlier one built.
    if (localName.equals("result")) {
        result = new CNMKPoiResult();
        pois = new ArrayList();
    } else if (localName.equals("searchElement")) {
        currentPoi = new CNMKPoiInfo();
    }
    }

    // Not every SAX implementation supports these features; unsupported ones are skipped.
    private static void disableExternalEntities(XMLReader xmlReader) {
        // Turning off external general and parameter entities keeps the parser from loading
        // outside content named in the reply.
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException ignored) {
        }
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
    }

    @Override
    public int run() {
    // Any exception from getBytes, the session or the second parse lands in the outer catch, which
    // sets hasError and stores the exception text as errorMessage.
    try {
        // Reset first so the outcome of an earlier run does not carry over. If the session fails
        // to open, nothing is parsed and hasError is set.
        hasError = false;
        byte[] buffer = this.serviceUrl.getBytes("UTF-8");
        HttpSession sess = new HttpSession();
        if (sess.open(this.serviceUrl)) {
            sess.readResponse();
            
            try {
                parseOk = true;
                // The whole reply is decoded as UTF-8 before it is trimmed.
                String str = new String(sess.getBytes(), "UTF-8");
                // end + 11 keeps the closing response tag's 11 characters and cuts everything
                // after it. If the tag is missing, end is -1 and only the first ten characters
                // remain. A shorter reply makes substring throw, and the inner catch handles that.
                int end = str.indexOf("</response>");
                str = str.substring(0, end + 11);
                xmlBuffer = str;
                
                SAXParserFactory spfFactory = SAXParserFactory.newInstance();
                // Namespace awareness makes SAX fill localName, which startElement and endElement
                // compare against.
                spfFactory.setNamespaceAware(true);
                SAXParser saxParser = spfFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                disableExternalEntities(xmlReader);
                // This object is the content handler, so the parse writes straight into result,
                // pois, hasError and errorMessage.
                xmlReader.setContentHandler(this);
                InputSource source = new InputSource(new StringReader(str));
                source.setEncoding("UTF-8");
                xmlReader.parse(source);
            } 
            catch (Exception e2) {
                e2.printStackTrace();
                // A parse failure sets hasError too, so the parse below fails the same way and the
                // outer catch keeps its text.
                parseOk = false;
                hasError = true;
            }
            // hasError is also true when the reply's statusCode was not 120000. In that case the
            // same xmlBuffer is parsed again, and startElement rebuilds result from it.
            if (hasError){
                SAXParserFactory spfFactory = SAXParserFactory.newInstance();
                spfFactory.setNamespaceAware(true);
                SAXParser saxParser = spfFactory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                disableExternalEntities(xmlReader);
                xmlReader.setContentHandler(this);
                InputSource source = new InputSource(new StringReader(xmlBuffer));
                source.setEncoding("UTF-8");
                xmlReader.parse(source);
            }
        } else {
            // A session that does not open leaves result and errorMessage as any earlier run left
            // them.
            hasError = true;
        }
    } catch (Exception e1) {
        e1.printStackTrace();
        hasError = true;
        errorMessage = e1.toString();
    }
    // Releases the reply text once both parses are done.
    xmlBuffer = null;
    // The message is posted on every path, success or failure, so the receiver hears of failed
    // searches too.
    CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_POI_RESULT, searchId);
    // Always returns -1, whatever the outcome.
    return -1;
    }
}
