/*
 * Sends a coordinate encryption or decryption request and parses the XML reply. buildParam must
 * succeed first, since it builds serviceUrl from the points and type. run then fetches serviceUrl
 * with HttpSession, cuts the reply at the first </response>, and parses it with this object as the
 * SAX handler, so the callbacks fill result, hasError and errorMessage. Whatever the outcome, run
 * ends by sending MSG_ENCRYPTION_RESULT with requestId.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.CNMKEncryptionResult;
import vallavia.cenmapsdk.android.search.poi.CNMKEncryptionReqParam;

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

/**
 * Enciphering or deciphering.<br>
 *
 */
public class CNMKEncryptionMsg extends DefaultHandler implements Task {

    String pendingRequest = null;
    String serviceUrl = null;
    Map headers = new HashMap();
    int requestId = 0;

    CNMKEncryptionResult result = null;
    boolean hasError = false;
    String errorMessage = null;

    private String fallbackXml = null;
    private String currentElement = null;
    private boolean parsingResponse = true;

    private ArrayList points = null;
    private String textBuffer = "";

    /**
     * Build enciphering or deciphering parameter
     * @param param enciphering or deciphering request parameter
     */
    public boolean buildParam(CNMKEncryptionReqParam param){
        // Fails with no points. Coordinates are divided by 1e6, e.g. lat 39915000 becomes 39.915;
        // points are sent as "lat lon" (the space encoded as %20) joined by commas.
        ArrayList pt = param.getPt();
        if(pt == null || pt.size() <= 0){
            return false;
        }
        String pointsStr = "";
        for(int i=0; i<pt.size(); i++){
            GeoPoint point = (GeoPoint)pt.get(i);
            if(i == 0){
                pointsStr = ((float)(point.lat / 1e6)) + "%20" + ((float)(point.lon / 1e6));
            }
            else {
                pointsStr = pointsStr + "," + ((float)(point.lat / 1e6)) + "%20" + ((float)(point.lon / 1e6));
            }
        }
        String req = "point="+pointsStr;

        int type = param.getType();
        // Type is sent only when it is 0 or 1; any other value is left out of the request.
        if(type >= 0 && type <= 1){
            req = req + "&type=" + param.getType();
        }

        serviceUrl = CNMKSearchMgr.buildRequestUrl(req, "coordinate", "encryption");
        headers.put("Content-Type", CNMKSearchMgr.contentType());
        headers.put("SOAPAction", CNMKSearchMgr.buildPathUrl("coordinate", "encryption"));
        return true;
    }

    // Parse response data
    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may split an element's text over several calls, so the text of statusCode, errorMsg
        // and point is appended here and read whole in endElement.
        String value=new String(ch,start,length);

        if (currentElement.equals("statusCode")) {
            textBuffer+=value;
        } else if (currentElement.equals("errorMsg")) {
            textBuffer+=value;
        } else if (currentElement.equals("point")) {
            textBuffer+=value;
        }
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String name) {

        if (localName.equals("point")) {
            // Text such as "39.9 116.4,40.0 116.5" gives two GeoPoints; the values are kept as
            // parsed, without the 1e6 scaling used in buildParam.
            String[] pointsStr = textBuffer.split(",");
            for(int i=0;i<pointsStr.length;i++){
                String[] pointStr = pointsStr[i].split(" ");
                GeoPoint pt = new GeoPoint(Double.parseDouble(pointStr[0]), Double.parseDouble(pointStr[1]));
                points.add(pt);
            }
        } else if (localName.equals("result")) {
            // Wraps the points collected since the matching startElement.
            result= new CNMKEncryptionResult();
            result.setPt(points);
        } else if (localName.equals("statusCode")) {
            // Only 120000 counts as success.
            if (textBuffer.equals("120000")) {
                hasError = false;
            } else {
                hasError = true;
            }
            textBuffer = "";
        } else if (localName.equals("errorMsg")) {
            errorMessage = textBuffer;
            textBuffer = "";
        }
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Records the qualified name for characters and resets the text buffer; a result element
        // starts a new point list.
        currentElement = name;
        textBuffer = "";
        if (localName.equals("result")){
            points = new ArrayList();
        }
    }

    @Override
    public int run() {
        try {
            hasError = false;
            // Throws, and so reaches the outer catch, when buildParam has not set serviceUrl.
            serviceUrl.getBytes("UTF-8");
            HttpSession http=new HttpSession();

            if (http.open(serviceUrl)) {
                http.readResponse();

                try{
                    parsingResponse=true;
                    String response=new String(http.getBytes(),"UTF-8");
                    // Without </response>, indexOf gives -1, so the substring ends at index 10 and
                    // the parse that follows fails.
                    String parsingString = response.substring(0,response.indexOf("</response>")+"</response>".length());
                    fallbackXml = parsingString;
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    reader.setContentHandler(this);
                    InputSource is = new InputSource(new StringReader(parsingString));
                    is.setEncoding("UTF-8");
                    reader.parse(is);

                }catch(Exception e){
                    e.printStackTrace();
                    // The parse below then fails the same way and the outer catch keeps its text.
                    hasError = true;
                }
                parsingResponse=false;

                // hasError is also set by a statusCode other than 120000; then the same document
                // is parsed again, rebuilding result and the error fields.
                if (hasError) {
                    SAXParserFactory factory=SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    SAXParser parser=factory.newSAXParser();
                    XMLReader reader=parser.getXMLReader();
                    reader.setContentHandler(this);
                    InputSource is=new InputSource(new StringReader(fallbackXml));
                    is.setEncoding("UTF-8");
                    reader.parse(is);
                }

            } else {
                // errorMessage keeps its previous value when the connection cannot be opened.
                hasError = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
            errorMessage = e.toString();
        }

        // MSG_ENCRYPTION_RESULT is sent with requestId whether the request succeeded or failed.
        CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_ENCRYPTION_RESULT,
                requestId);
        return 0;
    }
}
