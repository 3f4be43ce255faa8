/*
 * register hangs a CommonService on the server and adds JSON handlers, plus raw handlers for
 * weather, the SOAP fuel-price call and images. androidRegister hands out ids from 10001 upward in
 * order of first sight and gives a known device its first id back. The weather reply takes today's
 * entry of the week array, Sunday first.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's common part: splash picture, device registration, latest version, feedback,
 * weather, fuel prices and the pictures under stubs/data/img.
 */
public class CommonService {

	/** Device ids the backend has given, by the device's own id. */
	public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Feedback received, oldest first. */
	public final List<Map<String, String>> suggestions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static CommonService register(StandInServer s) {
		CommonService c = new CommonService();
		s.common = c;
		s.api("common/launchscreenandroid", r -> r.base + "/img/"
				+ s.data.json("common.json").getAsJsonObject().get("launchscreen").getAsString());
		s.api("common/androidRegister", r -> {
			String deviceid = r.get("deviceid");
			if (deviceid.isEmpty()) {
				throw new StandInServer.Fail("设备号为空");
			}
			JsonObject data = new JsonObject();
			synchronized (c.devices) {
				String uid = c.devices.get(deviceid);
				if (uid == null) {
					uid = String.valueOf(10001 + c.devices.size());
					c.devices.put(deviceid, uid);
				}
				data.addProperty("totaldeviceid", uid);
			}
			return data;
		});
		s.api("common/androidVersion", r -> {
			JsonObject version = s.data.json("common.json").getAsJsonObject().getAsJsonObject("version");
			version.addProperty("url", r.base + version.get("url").getAsString());
			return version;
		});
		s.api("common/uploadSuggestion", r -> {
			String suggestion = r.get("suggestion").trim();
			if (suggestion.isEmpty() || suggestion.length() > 100) {
				throw new StandInServer.Fail("建议内容须在1到100字之间");
			}
			if (!c.devices.containsValue(r.get("totaldeviceid"))) {
				throw new StandInServer.Fail("设备未注册，请稍后再试");
			}
			c.suggestions.add(new LinkedHashMap<String, String>(r.params));
			return "";
		});
		s.raw("/api/poi/fetchWeatherForecast", (r, ex) -> StandInServer.send(ex, 200,
				"application/json; charset=utf-8", weather(s, r).toString().getBytes(StandardCharsets.UTF_8)));
		s.raw("/ZHPTUOutInterface.asmx", (r, ex) -> StandInServer.send(ex, 200,
				"text/xml; charset=utf-8", oilPrice(s, r.text()).getBytes(StandardCharsets.UTF_8)));
		s.raw("/img/", (r, ex) -> StandInServer.send(ex, 200, "image/png",
				s.data.bytes("img/" + r.path.substring("/img/".length()).replaceAll("[^A-Za-z0-9_.]", ""))));
		return c;
	}

	/** Today's forecast for the city, in the shape of Baidu's weather service. */
	static JsonObject weather(StandInServer s, StandInServer.Request r) throws Exception {
		JsonObject w = s.data.json("weather.json").getAsJsonObject();
		Calendar today = Calendar.getInstance();
		JsonObject day = w.getAsJsonArray("week").get(today.get(Calendar.DAY_OF_WEEK) - 1).getAsJsonObject();
		JsonObject now = new JsonObject();
		now.addProperty("date", new SimpleDateFormat("EEE MM月dd日", Locale.CHINA).format(today.getTime())
				.replace("星期", "周") + " (实时：" + day.get("now").getAsString() + ")");
		now.addProperty("dayPictureUrl", r.base + "/img/weather_day.png");
		now.addProperty("nightPictureUrl", r.base + "/img/weather_night.png");
		now.addProperty("weather", day.get("weather").getAsString());
		now.addProperty("temperature", day.get("temperature").getAsString());
		JsonArray weatherData = new JsonArray();
		weatherData.add(now);
		JsonObject result = new JsonObject();
		result.addProperty("currentCity", w.get("city").getAsString());
		result.add("index", day.get("index"));
		result.add("weather_data", weatherData);
		JsonArray results = new JsonArray();
		results.add(result);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "success");
		reply.add("results", results);
		return reply;
	}

	/**
	 * The fuel prices of the place the SOAP request names, as the JSON text that the app reads
	 * from the reply.
	 */
	static String oilPrice(StandInServer s, String soap) throws Exception {
		JsonObject prices = s.data.json("oilprice.json").getAsJsonObject();
		JsonObject reply = new JsonObject();
		Matcher op = Pattern.compile("<m_PSTR>(.*?)</m_PSTR>").matcher(soap);
		Matcher place = Pattern.compile("<place>(.*?)</place>").matcher(soap);
		if (op.find() && op.group(1).equals("oilprice") && place.find() && prices.has(place.group(1))) {
			reply.add("result", prices.get(place.group(1)));
		} else {
			reply.add("result", new JsonObject());
		}
		return reply.toString();
	}
}
