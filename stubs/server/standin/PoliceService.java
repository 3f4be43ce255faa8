package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the traffic-police SOAP query service (GdAppService): vehicles, violations,
 * drivers and test scores looked up in stubs/data by the conditions of the query document that
 * the operation (a part of the envelope's Body) carries in its QueryXmlDoc. The answer is UTF-8,
 * the result document escaped in the operation's "return" element, one "data" element a record
 * inside "datas".
 */
public class PoliceService {

	/** Per operation: its data file, then the query's condition elements a record must match. */
	static final String[][] OPERATIONS = {
			{ "APP_GetJDC_INFO", "vehicles.json", "hpzl", "hphm" },
			{ "APP_GetJTWF_INFO", "violations.json", "hpzl", "hphm" },
			{ "APP_GetJSZ_INFO", "drivers.json", "sfzmhm" },
			{ "APP_GetKSCJ_INFO", "scores.json", "sfzmmc", "sfzmhm", "kskm" } };

	static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void register(StandInServer s) {
		s.raw("/gd.app.webservice/GdAppService", (r, exchange) -> {
			Document envelope = parse(r.text());
			NodeList all = body(envelope);
			for (int i = 0; i < all.getLength(); i++) {
				Node op = all.item(i);
				for (String[] o : OPERATIONS) {
					if (op instanceof Element && o[0].equals(op.getLocalName())) {
						String result = query(s, o, parse(text((Element) op, "QueryXmlDoc")));
						String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
								+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
								+ "<ns2:" + o[0] + "Response xmlns:ns2=\"http://ws.aj.com/\"><return>"
								+ escape(result) + "</return></ns2:" + o[0] + "Response></soap:Body></soap:Envelope>";
						StandInServer.send(exchange, 200, "text/xml; charset=utf-8",
								reply.getBytes(StandardCharsets.UTF_8));
						return;
					}
				}
			}
			// This fault reply is a bare soap:Fault element whose soap prefix is never declared,
			// with no faultcode, sent outside any Envelope or Body; in SOAP 1.1, a fault is sent
			// as a Fault inside the Envelope's Body, with both faultcode and faultstring.
			StandInServer.send(exchange, 500, "text/xml; charset=utf-8",
					"<soap:Fault><faultstring>unknown operation</faultstring></soap:Fault>".getBytes(StandardCharsets.UTF_8));
		});
	}

	/** The parts of the envelope's Body, the Envelope's own child as SOAP 1.1 has it; none without. */
	static NodeList body(Document envelope) {
		for (Node n = envelope.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("Body".equals(n.getLocalName()) && SOAP.equals(n.getNamespaceURI())) {
				return n.getChildNodes();
			}
		}
		return envelope.getDocumentElement().getElementsByTagNameNS(SOAP, "none");
	}

	/** The records of the operation's file that match every condition, with the fields asked for in "values" or all. */
	static String query(StandInServer s, String[] o, Document query) throws Exception {
		String values = text(query.getDocumentElement(), "values");
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><datas>");
		for (JsonElement e : s.data.json(o[1]).getAsJsonArray()) {
			JsonObject record = e.getAsJsonObject();
			boolean match = true;
			for (int k = 2; k < o.length; k++) {
				match &= record.get(o[k]).getAsString().equals(text(query.getDocumentElement(), o[k]));
			}
			if (!match) {
				continue;
			}
			out.append("<data>");
			for (Map.Entry<String, JsonElement> f : record.entrySet()) {
				if (values.isEmpty() || ("," + values + ",").contains("," + f.getKey() + ",")) {
					out.append('<').append(f.getKey()).append('>').append(escape(f.getValue().getAsString()))
							.append("</").append(f.getKey()).append('>');
				}
			}
			out.append("</data>");
		}
		return out.append("</datas></root>").toString();
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The text of the first element of this name under the element, or "". */
	static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
