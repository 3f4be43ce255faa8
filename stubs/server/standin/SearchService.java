package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stand-in for the map SDK's search services: it answers, in the XML the SDK's parsers read
 * (indented, an element a line), at {SERVICE_API_URL}IPV6LBS_{time}/gis/{service}.xml?{query}:
 * points of interest by key word, circle, rectangle and id (paged), geocoding, reverse
 * geocoding, administrative areas, places around a point, coordinate offset, the city and
 * category lists, and driving routes over its own roads. Its data: stubs/data/search_places.json,
 * search_roads.json, search_areas.json and search_categories.json. A failure is statusCode
 * other than 120000 with an errorMsg.
 */
public class SearchService {

	static final double UNIT = 460800.0;

	private final Data data;

	SearchService(Data data) {
		this.data = data;
	}

	public static void register(StandInServer s) {
		SearchService service = new SearchService(s.data);
		s.raw("/map/service/", service::serve);
		VectorService.register(s);
	}

	private void serve(StandInServer.Request r, HttpExchange ex) throws Exception {
		String path = r.path.substring(r.path.indexOf("/gis/") + 5);
		String xml;
		try {
			xml = answer(path.substring(0, path.length() - ".xml".length()), r);
		} catch (Failure f) {
			xml = "<response><result><statusCode>" + f.code + "</statusCode><errorMsg>"
					+ esc(f.getMessage()) + "</errorMsg></result></response>";
		}
		xml = xml.replace("><", ">\n  <");
		StandInServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A refused search: its code and message go into the reply. */
	static class Failure extends Exception {
		final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private String answer(String service, StandInServer.Request r) throws Exception {
		switch (service) {
		case "keyquery":
			if (r.get("key").isEmpty()) {
				throw new Failure(120001, "请输入关键字");
			}
			return pois(r, places(r, null, Double.NaN, Double.NaN, 0, 0));
		case "keyquery/surround":
			double lon = num(r, "centerlon"), lat = num(r, "centerlat");
			return pois(r, places(r, null, lon, lat, num(r, "radius"), num(r, "inradius")));
		case "keyquery/bbox":
			return pois(r, places(r, new double[] { num(r, "lon1"), num(r, "lat2"), num(r, "lon2"),
					num(r, "lat1") }, Double.NaN, Double.NaN, 0, 0));
		case "keyquery/idquery":
			for (JsonElement p : data.json("search_places.json").getAsJsonArray()) {
				if (p.getAsJsonObject().get("id").getAsString().equals(r.get("id"))) {
					List<JsonObject> one = new ArrayList<>();
					one.add(p.getAsJsonObject());
					return pois(r, one);
				}
			}
			throw new Failure(120002, "没有编号为" + r.get("id") + "的地点");
		case "geocodingquery/geo":
			return geocoding(r);
		case "reversegeocoding":
			return reverse(num(r, "lon"), num(r, "lat"), num(r, "radius"), num(r, "roadradius"));
		case "reversegeocoding/adminbycircle":
			return admin(r, num(r, "cenLon"), num(r, "cenLat"), num(r, "radius"), null);
		case "reversegeocoding/adminbypoint":
			return admin(r, num(r, "lon"), num(r, "lat"), 0, null);
		case "reversegeocoding/adminbyrect":
			return admin(r, Double.NaN, Double.NaN, 0, new double[] { num(r, "lbLon"), num(r, "lbLat"),
					num(r, "rtLon"), num(r, "rtLat") });
		case "reversegeocoding/poiaround":
			return around(r);
		case "coordinate/encryption":
			return encryption(r);
		case "citylist":
			return cities(r);
		case "categorylist":
			return categories(r);
		case "routequery/routequery":
			return new Router(data.json("search_roads.json").getAsJsonArray()).route(r);
		default:
			throw new Failure(120404, "没有这项服务: " + service);
		}
	}

	// ---- points of interest ----

	/**
	 * The places that match the key word, type, categories and area code, inside the box
	 * {minLon, minLat, maxLon, maxLat} or within radius (and not within inRadius) of lon/lat,
	 * nearest first there.
	 */
	private List<JsonObject> places(StandInServer.Request r, double[] box, double lon, double lat,
			double radius, double inRadius) throws IOException {
		String key = r.get("key");
		String type = r.get("type");
		String adcode = r.get("adcode").replaceAll("(00)+$", "");
		List<String> kinds = r.get("datatype").isEmpty() ? null : List.of(r.get("datatype").split(","));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : data.json("search_places.json").getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			double plon = p.get("lon").getAsDouble(), plat = p.get("lat").getAsDouble();
			String category = p.get("category").getAsString();
			boolean ok = (key.isEmpty() || p.get("name").getAsString().contains(key)
					|| p.get("address").getAsString().contains(key))
					&& (type.isEmpty() || type.contains("all") || type.contains("poi"))
					&& (kinds == null || kinds.contains(category)
							|| kinds.contains(category.substring(0, category.length() - 2)))
					&& adcodeOf(plon, plat).startsWith(adcode)
					&& (box == null || (plon >= box[0] && plat >= box[1] && plon <= box[2] && plat <= box[3]));
			if (ok && !Double.isNaN(lon)) {
				double d = metres(lon, lat, plon, plat);
				ok = d <= radius && d >= inRadius;
			}
			if (ok) {
				found.add(p);
			}
		}
		if (!Double.isNaN(lon)) {
			found.sort(Comparator.comparingDouble(p -> metres(lon, lat, p.get("lon").getAsDouble(),
					p.get("lat").getAsDouble())));
		}
		return found;
	}

	/** One page (pageNumber from 1, pageCount a page) of the places found. */
	private String pois(StandInServer.Request r, List<JsonObject> found) throws IOException {
		int size = r.get("pageCount").isEmpty() ? 10 : Integer.parseInt(r.get("pageCount"));
		int page = r.get("pageNumber").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.get("pageNumber")));
		int from = Math.min(found.size(), (page - 1) * size);
		List<JsonObject> shown = found.subList(from, Math.min(found.size(), from + size));
		StringBuilder x = ok().append("<errorMsg></errorMsg>");
		el(x, "pageCount", size);
		el(x, "pageNumber", shown.size());
		el(x, "totalCount", found.size());
		for (JsonObject p : shown) {
			double lon = p.get("lon").getAsDouble(), lat = p.get("lat").getAsDouble();
			x.append("<searchElement>");
			el(x, "id", p.get("id").getAsString());
			el(x, "pid", "");
			el(x, "name", p.get("name").getAsString());
			el(x, "adcode", adcodeOf(lon, lat));
			el(x, "resultType", "poi");
			el(x, "dataType", p.get("category").getAsString());
			el(x, "string", lon);
			el(x, "string", lat);
			el(x, "address", p.get("address").getAsString());
			el(x, "tel", p.get("tel").getAsString());
			el(x, "apttype", 0);
			x.append("</searchElement>");
		}
		return end(x);
	}

	private String geocoding(StandInServer.Request r) throws Exception {
		String query = r.get("querystr");
		String adcode = r.get("adcode").replaceAll("(00)+$", "");
		String district = r.get("district");
		StringBuilder x = ok();
		int n = 0;
		for (JsonElement e : data.json("search_places.json").getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			double lon = p.get("lon").getAsDouble(), lat = p.get("lat").getAsDouble();
			String code = adcodeOf(lon, lat);
			JsonObject area = area(code);
			if (!query.isEmpty() && (p.get("name").getAsString().contains(query)
					|| p.get("address").getAsString().contains(query) || query.contains(p.get("name").getAsString()))
					&& code.startsWith(adcode)
					&& (district.isEmpty() || (area != null && area.get("name").getAsString().equals(district)))) {
				x.append("<geoPointInfo>");
				el(x, "name", p.get("name").getAsString());
				el(x, "address", p.get("address").getAsString());
				el(x, "adcode", code);
				el(x, "geotype", "poi");
				el(x, "lon", lon);
				el(x, "lat", lat);
				x.append("</geoPointInfo>");
				n++;
			}
		}
		if (n == 0) {
			throw new Failure(120003, "没有找到地址: " + query);
		}
		return end(x);
	}

	/** The nearest place within radius and the nearest road within roadRadius of a point. */
	private String reverse(double lon, double lat, double radius, double roadRadius) throws IOException {
		JsonObject place = null;
		double best = radius;
		for (JsonElement e : data.json("search_places.json").getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			double d = metres(lon, lat, p.get("lon").getAsDouble(), p.get("lat").getAsDouble());
			if (d <= best) {
				best = d;
				place = p;
			}
		}
		String road = "";
		double roadBest = roadRadius;
		for (JsonElement e : data.json("search_roads.json").getAsJsonArray()) {
			JsonArray pts = e.getAsJsonObject().getAsJsonArray("points");
			for (int i = 1; i < pts.size(); i++) {
				double d = toSegment(lon, lat, pts.get(i - 1).getAsJsonArray(), pts.get(i).getAsJsonArray());
				if (d <= roadBest) {
					roadBest = d;
					road = e.getAsJsonObject().get("name").getAsString();
				}
			}
		}
		StringBuilder x = new StringBuilder("<response><result>");
		el(x, "id", place == null ? "" : place.get("id").getAsString());
		el(x, "adcode", adcodeOf(lon, lat));
		el(x, "roadName", road);
		el(x, "restName", place == null ? "" : place.get("name").getAsString());
		el(x, "type", place == null ? "" : "poi");
		el(x, "distance", place == null ? 0.0 : Math.round(best * 10) / 10.0);
		return end(x);
	}

	// ---- areas ----

	/**
	 * The districts (areas with an outline) that hold the point, come within radius of it, or
	 * cross the box {minLon, minLat, maxLon, maxLat}; geometry=1 sends their outlines.
	 */
	private String admin(StandInServer.Request r, double lon, double lat, double radius, double[] box)
			throws Exception {
		boolean outline = r.get("geometry").equals("1");
		StringBuilder x = ok();
		int n = 0;
		for (JsonElement e : data.json("search_areas.json").getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			if (!a.has("outline")) {
				continue;
			}
			double[] b = bounds(a.getAsJsonArray("outline"));
			boolean hit;
			if (box != null) {
				hit = b[0] <= box[2] && b[2] >= box[0] && b[1] <= box[3] && b[3] >= box[1];
			} else {
				double nearLon = Math.max(b[0], Math.min(lon, b[2]));
				double nearLat = Math.max(b[1], Math.min(lat, b[3]));
				hit = metres(lon, lat, nearLon, nearLat) <= radius;
			}
			if (!hit) {
				continue;
			}
			n++;
			x.append("<areainfo>");
			el(x, "adcode", a.get("adcode").getAsString());
			el(x, "areaname", a.get("name").getAsString());
			el(x, "phoneprefix", a.get("phoneprefix").getAsString());
			el(x, "centerlon", a.get("lon").getAsDouble());
			el(x, "centerlat", a.get("lat").getAsDouble());
			el(x, "province", a.get("province").getAsString());
			el(x, "city", a.get("city").getAsString());
			x.append("<geometry>");
			if (outline) {
				for (JsonElement c : a.getAsJsonArray("outline")) {
					x.append("<coordinate>");
					el(x, "string", c.getAsJsonArray().get(0).getAsDouble());
					el(x, "string", c.getAsJsonArray().get(1).getAsDouble());
					x.append("</coordinate>");
				}
			}
			x.append("</geometry></areainfo>");
		}
		if (n == 0) {
			throw new Failure(120004, "该处不在已知的行政区内");
		}
		return end(x);
	}

	/** The code of the district holding the point, else the city's. */
	private String adcodeOf(double lon, double lat) throws IOException {
		for (JsonElement e : data.json("search_areas.json").getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject();
			if (a.has("outline")) {
				double[] b = bounds(a.getAsJsonArray("outline"));
				if (lon >= b[0] && lon <= b[2] && lat >= b[1] && lat <= b[3]) {
					return a.get("adcode").getAsString();
				}
			}
		}
		return "430100";
	}

	private JsonObject area(String adcode) throws IOException {
		for (JsonElement e : data.json("search_areas.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("adcode").getAsString().equals(adcode)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static double[] bounds(JsonArray outline) {
		double[] b = { 180, 90, -180, -90 };
		for (JsonElement c : outline) {
			double lon = c.getAsJsonArray().get(0).getAsDouble(), lat = c.getAsJsonArray().get(1).getAsDouble();
			b[0] = Math.min(b[0], lon);
			b[1] = Math.min(b[1], lat);
			b[2] = Math.max(b[2], lon);
			b[3] = Math.max(b[3], lat);
		}
		return b;
	}

	/** Places (type poi) or roads (type road, as "link" with their points) near a point, nearest first. */
	private String around(StandInServer.Request r) throws IOException {
		double lon = num(r, "lon"), lat = num(r, "lat");
		double radius = r.get("radius").isEmpty() ? 1000 : num(r, "radius");
		int count = r.get("count").isEmpty() ? 5 : Integer.parseInt(r.get("count"));
		List<String> types = List.of(r.get("type").isEmpty() ? new String[] { "poi" } : r.get("type").split(","));
		List<Object[]> near = new ArrayList<>();
		if (types.contains("poi")) {
			for (JsonElement e : data.json("search_places.json").getAsJsonArray()) {
				JsonObject p = e.getAsJsonObject();
				double d = metres(lon, lat, p.get("lon").getAsDouble(), p.get("lat").getAsDouble());
				if (d <= radius) {
					near.add(new Object[] { d, p, null });
				}
			}
		}
		if (types.contains("road")) {
			for (JsonElement e : data.json("search_roads.json").getAsJsonArray()) {
				JsonArray pts = e.getAsJsonObject().getAsJsonArray("points");
				double d = Double.MAX_VALUE;
				for (int i = 1; i < pts.size(); i++) {
					d = Math.min(d, toSegment(lon, lat, pts.get(i - 1).getAsJsonArray(), pts.get(i).getAsJsonArray()));
				}
				if (d <= radius) {
					near.add(new Object[] { d, e.getAsJsonObject(), pts });
				}
			}
		}
		near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
		StringBuilder x = ok();
		for (Object[] o : near.subList(0, Math.min(count, near.size()))) {
			JsonObject p = (JsonObject) o[1];
			JsonArray pts = (JsonArray) o[2];
			x.append("<aroundInfo>");
			el(x, "id", p.get("id").getAsString());
			el(x, "type", pts == null ? "poi" : "link");
			el(x, "name", p.get("name").getAsString());
			el(x, "distance", (int) Math.round((Double) o[0]));
			double plon = pts == null ? p.get("lon").getAsDouble() : pts.get(0).getAsJsonArray().get(0).getAsDouble();
			double plat = pts == null ? p.get("lat").getAsDouble() : pts.get(0).getAsJsonArray().get(1).getAsDouble();
			el(x, "mDirection", (int) Math.round((Math.toDegrees(Math.atan2(plon - lon, plat - lat)) + 360) % 360));
			el(x, "address", p.has("address") ? p.get("address").getAsString() : "");
			el(x, "tel", p.has("tel") ? p.get("tel").getAsString() : "");
			x.append("<geometry>");
			if (pts == null) {
				pts = new JsonArray();
				JsonArray c = new JsonArray();
				c.add(plon);
				c.add(plat);
				pts.add(c);
			}
			for (JsonElement c : pts) {
				x.append("<coordinate>");
				el(x, "string", c.getAsJsonArray().get(0).getAsDouble());
				el(x, "string", c.getAsJsonArray().get(1).getAsDouble());
				x.append("</coordinate>");
			}
			x.append("</geometry></aroundInfo>");
		}
		return end(x);
	}

	// ---- coordinate offset ----

	/** type 0: true (WGS-84) points to the offset (GCJ-02) ones; type 1: back. Points are "lat lon". */
	private String encryption(StandInServer.Request r) throws Failure {
		if (r.get("point").isEmpty()) {
			throw new Failure(120005, "没有坐标");
		}
		boolean back = r.get("type").equals("1");
		StringBuilder out = new StringBuilder();
		for (String pt : r.get("point").split(",")) {
			String[] ll = pt.trim().split("\\s+");
			double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
			double[] d = offset(lat, lon);
			if (back) {
				// The offset changes slowly, so the offset at the offset point undoes it closely.
				double[] d2 = offset(lat - d[0], lon - d[1]);
				d = new double[] { -d2[0], -d2[1] };
			}
			out.append(out.length() == 0 ? "" : ",").append(String.format(java.util.Locale.ROOT, "%.6f %.6f", lat + d[0], lon + d[1]));
		}
		StringBuilder x = ok();
		el(x, "point", out.toString());
		return end(x);
	}

	/** The published GCJ-02 offset (in degrees of lat, lon) at a WGS-84 point. */
	static double[] offset(double lat, double lon) {
		// Every point gets the offset here, wherever it lies; the widely used public form of this
		// conversion first checks whether the point is outside China and, if so, returns it
		// unchanged.
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double rad = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(rad) * Math.PI);
		return new double[] { dLat, dLon };
	}

	// ---- lists ----

	/** No province: the provinces; a province's code: one page of its cities. */
	private String cities(StandInServer.Request r) throws IOException {
		String parent = r.get("province");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.json("search_areas.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("parent").getAsString().equals(parent)) {
				list.add(e.getAsJsonObject());
			}
		}
		int size = parent.isEmpty() ? Math.max(1, list.size()) : Integer.parseInt(r.get("pageCount"));
		int page = parent.isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.get("pageNumber")));
		StringBuilder x = ok();
		el(x, "pageNumber", page);
		el(x, "totalPages", (list.size() + size - 1) / size);
		for (JsonObject a : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
			x.append("<city>");
			el(x, "adcode", a.get("adcode").getAsString());
			el(x, "name", a.get("name").getAsString());
			el(x, "province", a.get("province").getAsString());
			el(x, "lon", a.get("lon").getAsDouble());
			el(x, "lat", a.get("lat").getAsDouble());
			x.append("</city>");
		}
		return end(x);
	}

	/** The top categories, or those under the category "id". */
	private String categories(StandInServer.Request r) throws Exception {
		int parent = r.get("id").isEmpty() ? 0 : Integer.parseInt(r.get("id"));
		StringBuilder x = ok();
		int n = 0;
		for (JsonElement e : data.json("search_categories.json").getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("parent").getAsInt() == parent) {
				x.append("<category>");
				el(x, "id", c.get("id").getAsInt());
				el(x, "name", c.get("name").getAsString());
				x.append("</category>");
				n++;
			}
		}
		if (n == 0) {
			throw new Failure(120006, "没有这个类别: " + parent);
		}
		return end(x);
	}

	// ---- routes ----

	/** Shortest routes over the roads, which meet where they share a point. */
	static class Router {
		final List<double[]> nodes = new ArrayList<>();
		final Map<String, Integer> index = new HashMap<>();
		final Map<Integer, List<int[]>> edges = new HashMap<>(); // node -> {to, road}
		final JsonArray roads;

		Router(JsonArray roads) {
			this.roads = roads;
			for (int k = 0; k < roads.size(); k++) {
				JsonArray pts = roads.get(k).getAsJsonObject().getAsJsonArray("points");
				for (int i = 0; i < pts.size(); i++) {
					int n = node(pts.get(i).getAsJsonArray());
					if (i > 0) {
						int m = node(pts.get(i - 1).getAsJsonArray());
						edges.computeIfAbsent(m, q -> new ArrayList<>()).add(new int[] { n, k });
						edges.computeIfAbsent(n, q -> new ArrayList<>()).add(new int[] { m, k });
					}
				}
			}
		}

		int node(JsonArray c) {
			double lon = c.get(0).getAsDouble(), lat = c.get(1).getAsDouble();
			return index.computeIfAbsent(lon + "," + lat, q -> {
				nodes.add(new double[] { lon, lat });
				return nodes.size() - 1;
			});
		}

		int nearest(double lon, double lat) throws Failure {
			int best = -1;
			for (int i = 0; i < nodes.size(); i++) {
				if (metres(lon, lat, nodes.get(i)[0], nodes.get(i)[1]) < 3000
						&& (best < 0 || metres(lon, lat, nodes.get(i)[0], nodes.get(i)[1])
								< metres(lon, lat, nodes.get(best)[0], nodes.get(best)[1]))) {
					best = i;
				}
			}
			if (best < 0) {
				throw new Failure(1, "点附近3公里内没有道路");
			}
			return best;
		}

		/** Dijkstra: the steps {node, road taken to reach it} from a to b. */
		List<int[]> path(int a, int b) throws Failure {
			double[] dist = new double[nodes.size()];
			int[][] prev = new int[nodes.size()][];
			java.util.Arrays.fill(dist, Double.MAX_VALUE);
			dist[a] = 0;
			PriorityQueue<double[]> queue = new PriorityQueue<>(Comparator.comparingDouble(q -> q[1]));
			queue.add(new double[] { a, 0 });
			while (!queue.isEmpty()) {
				double[] q = queue.poll();
				int n = (int) q[0];
				if (q[1] > dist[n]) {
					continue;
				}
				for (int[] e : edges.getOrDefault(n, List.of())) {
					double d = dist[n] + metres(nodes.get(n)[0], nodes.get(n)[1], nodes.get(e[0])[0], nodes.get(e[0])[1]);
					if (d < dist[e[0]]) {
						dist[e[0]] = d;
						prev[e[0]] = new int[] { n, e[1] };
						queue.add(new double[] { e[0], d });
					}
				}
			}
			if (a != b && prev[b] == null) {
				throw new Failure(1, "两点之间没有可走的道路");
			}
			List<int[]> steps = new ArrayList<>();
			for (int n = b; n != a; n = prev[n][0]) {
				steps.add(0, new int[] { n, prev[n][1] });
			}
			return steps;
		}

		String route(StandInServer.Request r) throws Failure {
			String[] p = r.get("point").split(",");
			List<Integer> stops = new ArrayList<>();
			for (int i = 0; i + 2 < p.length; i += 3) {
				stops.add(nearest(Integer.parseInt(p[i + 1]) / UNIT, Integer.parseInt(p[i + 2]) / UNIT));
			}
			if (stops.size() < 2) {
				throw new Failure(1, "需要起点和终点");
			}
			// Runs of steps on one road make one segment: {road, first node, nodes...}.
			List<List<Integer>> segments = new ArrayList<>();
			List<Integer> segRoads = new ArrayList<>();
			int at = stops.get(0);
			for (int s = 1; s < stops.size(); s++) {
				for (int[] step : path(stops.get(s - 1), stops.get(s))) {
					if (segRoads.isEmpty() || segRoads.get(segRoads.size() - 1) != step[1]) {
						segRoads.add(step[1]);
						segments.add(new ArrayList<>(List.of(at)));
					}
					segments.get(segments.size() - 1).add(step[0]);
					at = step[0];
				}
			}
			double total = 0, minutes = 0;
			int worst = 0;
			double[] env = { 180, 90, -180, -90 };
			StringBuilder segs = new StringBuilder();
			double lastHeading = Double.NaN;
			for (int i = 0; i < segments.size(); i++) {
				JsonObject road = roads.get(segRoads.get(i)).getAsJsonObject();
				List<Integer> seg = segments.get(i);
				double len = 0;
				for (int j = 1; j < seg.size(); j++) {
					len += metres(nodes.get(seg.get(j - 1))[0], nodes.get(seg.get(j - 1))[1],
							nodes.get(seg.get(j))[0], nodes.get(seg.get(j))[1]);
				}
				int level = road.get("traffic").getAsInt();
				worst = Math.max(worst, level);
				total += len;
				minutes += len / 1000 / (level == 3 ? 10 : level == 2 ? 20 : 40) * 60;
				double[] a = nodes.get(seg.get(0)), b = nodes.get(seg.get(seg.size() - 1));
				double heading = (Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0])) + 360) % 360;
				double turn = Double.isNaN(lastHeading) ? 0 : ((heading - lastHeading + 540) % 360) - 180;
				lastHeading = heading;
				segs.append("<segmt><roadName>");
				el(segs, "string", 1);
				el(segs, "string", road.get("name").getAsString());
				el(segs, "string", 2);
				el(segs, "string", road.get("en").getAsString());
				segs.append("</roadName>");
				el(segs, "dir", 1 + (int) Math.round(heading / 45) % 8);
				el(segs, "action", turn > 30 ? 1 : turn < -30 ? 2 : 13);
				segs.append("<dist unit=\"KM\">").append(round(len / 1000)).append("</dist>");
				el(segs, "clistcnt", seg.size());
				segs.append("<clist>");
				for (int n : seg) {
					el(segs, "string", nodes.get(n)[0]);
					el(segs, "string", nodes.get(n)[1]);
					env[0] = Math.min(env[0], nodes.get(n)[0]);
					env[1] = Math.min(env[1], nodes.get(n)[1]);
					env[2] = Math.max(env[2], nodes.get(n)[0]);
					env[3] = Math.max(env[3], nodes.get(n)[1]);
				}
				segs.append("</clist></segmt>");
			}
			double[] end = nodes.get(stops.get(stops.size() - 1));
			StringBuilder x = new StringBuilder("<response>");
			el(x, "statusCode", 0);
			el(x, "responseID", Long.toHexString(System.nanoTime()));
			x.append("<routeInfo>");
			el(x, "costModel", r.get("costmodel").isEmpty() ? "1" : r.get("costmodel"));
			x.append("<distsum unit=\"KM\">").append(round(total / 1000)).append("</distsum>");
			x.append("<duration unit=\"MIN\">").append(round(minutes)).append("</duration>");
			x.append("<consumption unit=\"L\">").append(round(total / 1000 * 0.08)).append("</consumption>");
			el(x, "roadIndex", 0);
			el(x, "toll", 0);
			el(x, "traffic", worst);
			el(x, "envelope", (int) (env[0] * UNIT) + "," + (int) (env[1] * UNIT) + "," + (int) (env[2] * UNIT)
					+ "," + (int) (env[3] * UNIT));
			el(x, "via1side", 0);
			el(x, "via1distance", 0);
			el(x, "segcnt", segments.size());
			x.append("<endPoint>");
			el(x, "string", end[0]);
			el(x, "string", end[1]);
			x.append("</endPoint>").append(segs).append("</routeInfo></response>");
			return x.toString();
		}
	}

	// ---- helpers ----

	static double metres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Metres from a point to the segment a-b (flat, near the segment). */
	static double toSegment(double lon, double lat, JsonArray a, JsonArray b) {
		double ax = a.get(0).getAsDouble(), ay = a.get(1).getAsDouble();
		double bx = b.get(0).getAsDouble(), by = b.get(1).getAsDouble();
		double k = Math.cos(Math.toRadians(lat));
		double dx = (bx - ax) * k, dy = by - ay;
		double t = dx == 0 && dy == 0 ? 0 : ((lon - ax) * k * dx + (lat - ay) * dy) / (dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		return metres(lon, lat, ax + (bx - ax) * t, ay + (by - ay) * t);
	}

	private static double num(StandInServer.Request r, String key) {
		return Double.parseDouble(r.get(key));
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static StringBuilder ok() {
		return new StringBuilder("<response><result><statusCode>120000</statusCode>");
	}

	private static String end(StringBuilder x) {
		return x.append("</result></response>").toString();
	}

	private static void el(StringBuilder x, String tag, Object value) {
		x.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
