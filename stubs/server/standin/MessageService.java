/*
 * Each list handler sorts by the time string in reverse, newest first, so the strings must sort as
 * times do. It then slices out the page and turns picture names into /img/ addresses. With
 * PAGE_SIZE 10, page 2 of 12 items gives items 11 and 12, page 3 gives an empty list, and page 0
 * or a non-number fails.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's traffic messages: news, accidents, notices and the hourly broadcast from
 * news.json, events.json, plans.json and broadcasts.json, newest first, a page of PAGE_SIZE at a
 * time (all of them when no page is asked for); the news articles themselves at /news/ID.
 */
public class MessageService {

	public static final int PAGE_SIZE = 10;

	public static void register(StandInServer s) {
		s.api("message/fetchNews", r -> {
			JsonArray news = new JsonArray();
			for (JsonObject item : page(r, sorted(s, "news.json", "publishtime"))) {
				item.remove("newscontent");
				item.addProperty("url", r.base + "/news/" + item.get("newsid").getAsString());
				picture(r, item, "featureimage");
				news.add(item);
			}
			return news;
		});
		s.api("message/fetchNewsContentByID", r -> {
			JsonArray content = new JsonArray();
			content.add(article(s, r.get("newsid")));
			return content;
		});
		messages(s, "message/fetchEvents", "events.json");
		messages(s, "message/fetchTraffPlan", "plans.json");
		messages(s, "message/fetchRealTraff", "broadcasts.json");
		s.raw("/news/", (r, ex) -> StandInServer.send(ex, 200, "text/html; charset=utf-8",
				article(s, r.path.substring("/news/".length())).get("newscontent").getAsString()
						.getBytes(StandardCharsets.UTF_8)));
	}

	private static void messages(StandInServer s, String funCode, String file) {
		s.api(funCode, r -> {
			JsonArray messages = new JsonArray();
			for (JsonObject item : page(r, sorted(s, file, "occtime"))) {
				picture(r, item, "imagepath");
				messages.add(item);
			}
			return messages;
		});
	}

	/** The news item with this id, with its content. */
	private static JsonObject article(StandInServer s, String newsid) throws Exception {
		for (JsonElement item : s.data.json("news.json").getAsJsonArray()) {
			if (item.getAsJsonObject().get("newsid").getAsString().equals(newsid)) {
				return item.getAsJsonObject();
			}
		}
		throw new StandInServer.Fail("该新闻不存在");
	}

	/** The file's items, newest first by the time under this key. */
	private static List<JsonObject> sorted(StandInServer s, String file, String timeKey) throws Exception {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : s.data.json(file).getAsJsonArray()) {
			items.add(item.getAsJsonObject());
		}
		items.sort(Comparator.comparing((JsonObject item) -> item.get(timeKey).getAsString()).reversed());
		return items;
	}

	/** The page the request asks for (from 1), or all items when it asks for none. */
	private static List<JsonObject> page(StandInServer.Request r, List<JsonObject> items)
			throws StandInServer.Fail {
		if (!r.params.containsKey("page")) {
			return items;
		}
		int page;
		try {
			page = Integer.parseInt(r.get("page"));
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 1) {
			throw new StandInServer.Fail("页码错误");
		}
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
	}

	/** A picture's file name made into its address here; none stays "". */
	private static void picture(StandInServer.Request r, JsonObject item, String key) {
		String name = item.get(key).getAsString();
		item.addProperty(key, name.isEmpty() ? "" : r.base + "/img/" + name);
	}
}
