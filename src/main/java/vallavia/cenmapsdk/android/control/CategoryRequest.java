/*
 * A buildRequest overload sets requestUrl, and it must run before run(). run() fetches and parses
 * the reply through CityRequest.fetch, with this object as the SAX handler, and fills result,
 * success and errorMessage. It then sends a message carrying requestId to the API manager and
 * leaves the results in these package fields.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.search.CNMKCategoryResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Task for the point-of-interest categories: the top level, or the kinds under one category.
 * run() fetches categorylist.xml, parses the reply into result and sends MSG_CATEGORY_RESULT with
 * requestId. Reply: {@code <response><result><statusCode>120000</statusCode><errorMsg/>
 * <category><id/><name/></category>...</result></response>}.
 */
class CategoryRequest extends DefaultHandler implements Task {
	int requestId = 0;
	CNMKCategoryResult result = null;
	boolean success = false;
	String errorMessage = null;
	String requestUrl = null;
	private StringBuilder text = new StringBuilder();

	void buildRequest() {
		requestUrl = CNMKSearchMgr.buildRequestUrl("language=0", "", "categorylist");
	}

	void buildRequest(int categoryId) {
		// The id picks one category: 12 gives "language=0&id=12".
		requestUrl = CNMKSearchMgr.buildRequestUrl("language=0&id=" + categoryId, "", "categorylist");
	}

	public int run() {
		String failure = CityRequest.fetch(requestUrl, this);
		// A network or parse failure overrides any status already parsed; otherwise success comes
		// only from statusCode.
		if (failure != null) {
			success = false;
			errorMessage = failure;
		}
		// Sent whether or not the fetch worked, so every request leads to exactly one message.
		CNMKAPImgr.getMgr().sendMessage(CNMKManager.MSG_CATEGORY_RESULT, requestId);
		return 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		// The text is reset at each start and end tag, so only a leaf element's own text reaches
		// endElement.
		text.setLength(0);
		if (qName.equals("result")) {
			result = new CNMKCategoryResult();
			// Ids and names are appended in the order of the reply, so index i in each list
			// belongs to the same category.
			result.setCategoryIds(new ArrayList());
			result.setCategoryNames(new ArrayList());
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
		} else if (qName.equals("id")) {
			// An id that is not a number throws inside the parse, and fetch returns that as the
			// failure's text.
			result.getCategoryIds().add(Integer.valueOf(value));
		} else if (qName.equals("name")) {
			result.getCategoryNames().add(value);
		}
		text.setLength(0);
	}
}
