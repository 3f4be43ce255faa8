/*
 * Calls two SOAP services over HttpURLConnection and turns their XML replies into a string or into
 * maps of selected fields. Each query method builds an envelope whose CDATA section carries an
 * inner query document, sends it through postData, strips the inner XML declaration from the
 * reply, and walks the reply with an XmlPullParser, keeping only the tags it knows. postData and
 * get_OilPrice pass the raw reply through strReplace, so escaped inner XML becomes real elements.
 * An XmlWS must be constructed before writeGetJTWF_INFO runs, because that static method opens the
 * local database with the static mContext.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.belrero.cscxy.common.AppConfig;
import com.belrero.cscxy.util.DBHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class XmlWS
{
	/**
	 * Shared by all instances and by the static methods, and each new XmlWS replaces it.
	 * writeGetJTWF_INFO is the only method that reads it.
	 */
	static Context mContext;
	
	// 构造函数
	public XmlWS(Context context)
	{
		mContext = context;
	}

	// 公路网 获取油价
	public String get_OilPrice()
	{
		StringBuilder soapRequestData = new StringBuilder();
		
		soapRequestData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soapRequestData.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		soapRequestData.append("<soap:Body>");
		soapRequestData.append("<ZHPTUOutInterface_zh xmlns=\"http://tempuri.org/\">");
		soapRequestData.append("<m_PSTR>oilprice</m_PSTR>");
		// The place is fixed, so every call asks for the same region's prices.
		soapRequestData.append("<place>湖南</place>");
		soapRequestData.append("</ZHPTUOutInterface_zh>");
		soapRequestData.append("</soap:Body>");
		soapRequestData.append("</soap:Envelope>");
		
		String out = "";
		try
		{
			String MWURL = AppConfig.getServerURL() + "/ZHPTUOutInterface.asmx";
			
			URL url = new URL(MWURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAPAction value names the same operation as the body element. postData sends no
			// SOAPAction, so this request is built here instead.
			connection.setRequestProperty("SOAPAction", "http://tempuri.org/ZHPTUOutInterface_zh");
			connection.setRequestProperty("Host", "203.0.113.71");
			
			// Content-Length uses the byte count of the body rather than its character count,
			// because the envelope contains non-ASCII text.
			byte[] bEntityData = soapRequestData.toString().getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(bEntityData.length));

			connection.setRequestMethod("POST");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(bEntityData);
			outputStream.flush();
			outputStream.close();

			// On any other status out stays empty, so callers get an empty string for HTTP errors
			// as well as for exceptions.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream inputStream = connection.getInputStream();
				int nChar = inputStream.read();
				while (nChar != -1)
				{
					out += (char) nChar;
					nChar = inputStream.read();
				}
				// Turns &lt;, &gt; and &quot; back into characters so the escaped payload in the
				// reply can be read as markup.
				out = strReplace(out);
				inputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return out;
	}

	// 公路网 获取电子警察信息
	public static ArrayList<HashMap<String, String>> writeGetJTWF_INFO(String strHpzl , String strHphm)
	{
		// Holds the last clbj value seen. It is not reset for each data element, so a record
		// without clbj inherits the previous record's flag.
		String strIsGet = "";	// clbj 字段值
		DBHelper dbHelper = new DBHelper(mContext);// 创建数据库对象（数据库辅助类）
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> elemList = new ArrayList<HashMap<String, String>>();
		elemList.clear();

		StringBuilder soapRequestData = new StringBuilder();
		soapRequestData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soapRequestData.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.aj.com/\">");
		soapRequestData.append("<soapenv:Header/>");
		soapRequestData.append("<soapenv:Body>");
		soapRequestData.append("<ws:APP_GetJTWF_INFO>");
		// The query travels as a nested XML document inside CDATA. The plate values are escaped so
		// they cannot break the inner markup.
		soapRequestData.append("<QueryXmlDoc><![CDATA[<?xml version=\"1.0\" encoding=\"GBK\"?>" +
				"<root><QueryCondition>" +
					"<ip>127.0.0.1</ip>" +
					"<hpzl>" + xmlEscape(strHpzl) + "</hpzl>" +
					"<hphm>" + xmlEscape(strHphm) + "</hphm>" +
				"</QueryCondition></root>]]></QueryXmlDoc>");
		soapRequestData.append("<key>YOUR_SERVICE_KEY</key>");
		soapRequestData.append("</ws:APP_GetJTWF_INFO>");
		soapRequestData.append("</soapenv:Body>");
		soapRequestData.append("</soapenv:Envelope>");
		
		try 
		{
			String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			String strReturn = postData(soapRequestData.toString());
			// After strReplace, the inner document's declaration sits in the middle of the reply,
			// where an XML declaration is not allowed. Only this exact uppercase UTF-8 form is
			// removed.
			strReturn = strReturn.replace(ENCODING, "");
			
			XmlPullParser pullParser = Xml.newPullParser();
			Reader xmlReader = new StringReader(strReturn);
			pullParser.setInput(xmlReader);

			int nEventCode = pullParser.getEventType();

			while (nEventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (nEventCode)
				{
					case XmlPullParser.END_TAG:
						// A record is kept only when its clbj was "0". Other records are parsed
						// and then dropped.
						if (pullParser.getName().equals("data"))
						{
							if (strIsGet.equals("0"))
								elemList.add(map);
						}
						else if (pullParser.getName().equals("datas"))
						{
							// When datas closes, a marker map {get=1} is inserted at index 0, so a
							// list that reached the end of datas can be told apart. For example,
							// two kept records give [{get=1}, rec1, rec2].
							HashMap<String, String> head = new HashMap<String, String>();
							head.put("get", "1");
							elemList.add(0, head);
						}
						break;
	
					case XmlPullParser.START_TAG:
						// Each data element starts a fresh map. Fields that appear before the
						// first data go into the initial map, which is never added to the list.
						if (pullParser.getName().equals("data"))
							map = new HashMap<String, String>();
						else if (pullParser.getName().equals("clbj"))
							strIsGet = pullParser.nextText();
						else if (pullParser.getName().equals("wfxw"))
						{
							// The violation code is looked up in the local exam table to get a
							// heading, a text and kcjf.
							String code = pullParser.nextText();
							String wztl = "", wztl_head = "",kcjf = "";
							try				 // 对数据库操作
							{
								SQLiteDatabase database = dbHelper.openDatabase();
								// Columns are read by position from SELECT *, so the table's
								// column order must stay fixed.
								Cursor cursor = database.rawQuery("SELECT * FROM exam where code=?", new String[] { code });
								cursor.moveToFirst();
								// Up to ten rows are walked, but each row overwrites the previous
								// values, so the last row read wins. With no matching row all
								// three values stay empty, and the map gets empty strings.
								for (int i = 0; !cursor.isAfterLast() && (i < 10); i++)
								{
									wztl_head = cursor.getString(3);
									wztl = cursor.getString(1);
									kcjf = cursor.getString(5);
									cursor.moveToNext();
								}
								cursor.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// The heading and the text are joined first, so wztlReplace expands
							// the short law titles in both.
							wztl = wztlReplace(wztl_head + wztl);
							map.put("wztl", wztl);
							map.put("kcjf", kcjf);
						}
						else if (pullParser.getName().equals("ysfkje"))
							map.put("fkje", pullParser.nextText());
						else if (pullParser.getName().equals("wfsj"))
							map.put("wfsj", pullParser.nextText());
						else if (pullParser.getName().equals("wfdz"))
							map.put("wfdz", pullParser.nextText());
						else if (pullParser.getName().equals("fdjh"))
							map.put("fdjh", pullParser.nextText());
						break;
				}
				nEventCode = pullParser.next();
			}
			xmlReader.close();
			
			return elemList;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			// Any exception outside the per-code database lookup yields null rather than a partial
			// list.
			return null;
		}
	}

	// 公路网 获取考生成绩信息
	public static HashMap<String, String> writeGetKSCJ_INFO(String strSfzmmc, String strSfzmhm, String strKskm)
	{
		HashMap<String, String> map = new HashMap<String, String>();

		StringBuilder soapRequestData = new StringBuilder();
		soapRequestData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soapRequestData.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.aj.com/\">");
		soapRequestData.append("<soapenv:Header/>");
		soapRequestData.append("<soapenv:Body>");
		soapRequestData.append("<ws:APP_GetKSCJ_INFO>");
		// values names four columns, but the loop below keeps only xm, kscj and ksrq.
		soapRequestData.append("<QueryXmlDoc><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<bigdata><values>lsh,xm,kscj,ksrq</values>" +
					"<where><sfzmmc>" + xmlEscape(strSfzmmc) + "</sfzmmc>" +
					"<sfzmhm>" + xmlEscape(strSfzmhm) + "</sfzmhm>" +
					"<kskm>" + xmlEscape(strKskm) + "</kskm>" +
				"</where></bigdata>]]></QueryXmlDoc>");
		soapRequestData.append("<key>YOUR_SERVICE_KEY</key>");
		soapRequestData.append("</ws:APP_GetKSCJ_INFO>");
		soapRequestData.append("</soapenv:Body>");
		soapRequestData.append("</soapenv:Envelope>");
		
		try 
		{
			String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			String strReturn = postData(soapRequestData.toString());
			strReturn = strReturn.replace(ENCODING, "");
			
			XmlPullParser pullParser = Xml.newPullParser();
			Reader xmlReader = new StringReader(strReturn);
			pullParser.setInput(xmlReader);

			int nEventCode = pullParser.getEventType();

			while (nEventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (nEventCode)
				{
					case XmlPullParser.START_TAG:
						// If the reply holds several records, each later tag overwrites the
						// earlier value, so the map ends with the last record's fields.
						if (pullParser.getName().equals("xm"))
							map.put("xm", pullParser.nextText());
						else if (pullParser.getName().equals("kscj"))
							map.put("kscj", pullParser.nextText());						
						else if (pullParser.getName().equals("ksrq"))
							map.put("ksrq", pullParser.nextText());
						break;
				}
				nEventCode = pullParser.next();
			}
			xmlReader.close();
			
			return map;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			// A parse failure gives null, while a reply with none of the wanted tags gives an
			// empty map.
			return null;
		}
	}

	// 公路网 获取驾驶证信息
	public static HashMap<String, String> writeGetJSZ_INFO(String strSfzmhm)
	{
		HashMap<String, String> map = new HashMap<String, String>();

		StringBuilder soapRequestData = new StringBuilder();
		soapRequestData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		soapRequestData.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.aj.com/\">");
		soapRequestData.append("<soapenv:Header/>");
		soapRequestData.append("<soapenv:Body>");
		soapRequestData.append("<ws:APP_GetJSZ_INFO>");
		soapRequestData.append("<QueryXmlDoc><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<root><QueryCondition>" +
					"<ip>127.0.0.1</ip>" +
					"<sfzmhm>" + xmlEscape(strSfzmhm) + "</sfzmhm>" +
				"</QueryCondition></root>]]></QueryXmlDoc>");
		soapRequestData.append("<key>YOUR_SERVICE_KEY</key>");
		soapRequestData.append("</ws:APP_GetJSZ_INFO>");
		soapRequestData.append("</soapenv:Body>");
		soapRequestData.append("</soapenv:Envelope>");
		
		try 
		{
			String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			String strReturn = postData(soapRequestData.toString());
			strReturn = strReturn.replace(ENCODING, "");
			
			XmlPullParser pullParser = Xml.newPullParser();
			Reader xmlReader = new StringReader(strReturn);
			pullParser.setInput(xmlReader);

			int nEventCode = pullParser.getEventType();

			while (nEventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (nEventCode)
				{
					case XmlPullParser.START_TAG:
						// Only these seven tags are kept and any other element is skipped. A
						// repeated tag overwrites the earlier value.
						if (pullParser.getName().equals("dabh"))
							map.put("dabh", pullParser.nextText());
						else if (pullParser.getName().equals("zjcx"))
							map.put("zjcx", pullParser.nextText());
						else if (pullParser.getName().equals("xm"))
							map.put("xm", pullParser.nextText());
						else if (pullParser.getName().equals("ljjf"))
							map.put("ljjf", pullParser.nextText());
						else if (pullParser.getName().equals("lxzsxxdz"))
							map.put("lxzsxxdz", pullParser.nextText());
						else if (pullParser.getName().equals("syrq"))
							map.put("syrq", pullParser.nextText());
						else if (pullParser.getName().equals("zxbh"))
							map.put("zxbh", pullParser.nextText());
						break;
				}
				nEventCode = pullParser.next();
			}
			xmlReader.close();
			
			return map;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			return null;
		}
	}
	
	// 公路网 获取机动车信息
	public HashMap<String, String> writeGetJDC_INFO(String strHpzl , String strHphm)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		try 
		{
			// Unlike the static queries, this try also covers building the envelope. The result
			// still comes from the static postData.
			StringBuilder soapRequestData = new StringBuilder();
			soapRequestData.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			soapRequestData.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.aj.com/\">");
			soapRequestData.append("<soapenv:Header/>");
			soapRequestData.append("<soapenv:Body>");
			soapRequestData.append("<ws:APP_GetJDC_INFO>");
			soapRequestData.append("<QueryXmlDoc><![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<root><QueryCondition>" +
					"<ip>127.0.0.1</ip>" +
						"<hpzl>" + xmlEscape(strHpzl) + "</hpzl>" +
						"<hphm>" + xmlEscape(strHphm) + "</hphm>" +
					"</QueryCondition></root>]]></QueryXmlDoc>");
			soapRequestData.append("<key>YOUR_SERVICE_KEY</key>");
			soapRequestData.append("</ws:APP_GetJDC_INFO>");
			soapRequestData.append("</soapenv:Body>");
			soapRequestData.append("</soapenv:Envelope>");
			
			String ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			String strReturn = postData(soapRequestData.toString());
			strReturn = strReturn.replace(ENCODING, "");
			
			XmlPullParser pullParser = Xml.newPullParser();
			Reader xmlReader = new StringReader(strReturn);
			pullParser.setInput(xmlReader);

			int nEventCode = pullParser.getEventType();

			while (nEventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (nEventCode)
				{
					case XmlPullParser.START_TAG:
						// Only fdjh, csys, clsbdh and yxqz are kept, and a later duplicate
						// overwrites an earlier one.
						if (pullParser.getName().equals("fdjh"))
							map.put("fdjh", pullParser.nextText());
						else if (pullParser.getName().equals("csys"))
							map.put("csys", pullParser.nextText());						
						else if (pullParser.getName().equals("clsbdh"))
							map.put("clsbdh", pullParser.nextText());
						else if (pullParser.getName().equals("yxqz"))
							map.put("yxqz", pullParser.nextText());
						break;
				}
				nEventCode = pullParser.next();
			}
			xmlReader.close();
			
			return map;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			return null;
		}
	}

	// 获取公路网数据接口
	public static String postData(String strPost) throws Exception
	{
		// Although the method is declared to throw, every exception is caught here. Callers see an
		// empty string for failures, for non-200 replies and for empty bodies alike.
		try
		{
			String out = "";
			// All four ws.aj.com queries go to this one endpoint, and the operation is chosen by
			// the element inside the SOAP body.
			String MWURL = AppConfig.getServerURL() + "/gd.app.webservice/GdAppService"; 
			
			URL url = new URL(MWURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");// 请求服务器类型 
			
			byte[] bEntityData = strPost.getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(bEntityData.length));

			connection.setRequestMethod("POST");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(bEntityData);
			outputStream.flush();
			outputStream.close();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream inputStream = connection.getInputStream();
				int nChar = inputStream.read();
				while (nChar != -1)
				{
					out += (char) nChar;
					nChar = inputStream.read();
				}
				out = strReplace(out);
				inputStream.close();
			} 

			return out;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
    }

	// 查询条件值转义
	private static String xmlEscape(String strCon)
	{
		// String.valueOf turns a null argument into the text "null" instead of throwing. The & is
		// replaced first so the entities added afterwards are not escaped again; for example a<b&c
		// becomes a&lt;b&amp;c.
		return String.valueOf(strCon).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// xml格式转换
	public static String strReplace(String strCon)
	{
		// Undoes only three entities, leaving &amp; and &apos; as they are, so it is not the exact
		// inverse of xmlEscape.
		return strCon.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
	}

	// 违章提示
	public static String wztlReplace(String strCon)
	{
		// Expands short bracketed law titles in the violation text into their full names. Each
		// replace acts on every occurrence, and a short form matches only when its own opening
		// bracket comes directly before it.
		return strCon.replace("《法》", "《中华人民共和国道路交通安全法》")
				.replace("《条例》", "《中华人民共和国道路交通安全法实施条例》")
				.replace("《办法》", "《湖南省实施<中华人民共和国道路交通安全法>办法》")
				.replace("《规定》", "《道路交通安全违法行为处理程序规定》")
				.replace("《剧毒办法》", "《剧毒化学品购买和运输许可证件管理办法》")
				.replace("《事故处理规定》", "《道路交通事故处理程序规定》")
				.replace("《驾驶证规定》", "《机动车驾驶证申领和使用规定》")
				.replace("《机动车规定》", "《机动车登记规定》")
				.replace("《高速条例》", "《湖南省高速公路条例》")
				.replace("《停车场管理办法》","《湖南省停车场管理办法》")
				.replace("《长沙规定》", "《长沙市城市道路车辆通行若干规定》");
	}
	
	// 字符串转换
	public static String changeToGBK(String strCon)
	{
		String fullString = "";
		try
		{
			// Reinterprets the string's ISO-8859-1 bytes as UTF-8, which recovers text whose UTF-8
			// bytes had been read as one char per byte. The GBK encode and decode then keep every
			// character that GBK can represent.
			byte[] fullByte1 = new String(strCon.getBytes("ISO-8859-1"), "UTF-8").getBytes("GBK");
			fullString = new String(fullByte1, "GBK");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Returns an empty string if an encoding is unsupported.
		return fullString;
	}
}
