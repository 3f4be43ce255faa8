package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's route part: the routes each device saves, and the preset routes of
 * stubs/data/routes.json, each a name and the cameras it passes, in order.
 */
public class RouteService {

	/** Saved routes ({routeid, routename, poiids}), by the device id the backend gave. */
	public final Map<String, List<JsonObject>> routes = Collections.synchronizedMap(new HashMap<String, List<JsonObject>>());
	private int lastId = 100;

	public static RouteService register(StandInServer s) {
		RouteService c = new RouteService();
		s.routes = c;
		s.api("userroute/fetchRouteNames", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject route : c.of(device(r))) {
				JsonObject row = new JsonObject();
				row.add("routeid", route.get("routeid"));
				row.add("routename", route.get("routename"));
				list.add(row);
			}
			return list;
		});
		s.api("userroute/saveRoute", r -> {
			String name = r.get("routename").trim();
			if (name.isEmpty()) {
				throw new StandInServer.Fail("请填写路线名称");
			}
			JsonArray poiids = new JsonArray();
			for (String id : r.get("poiids").split(",")) {
				if (camera(s, id) == null) {
					throw new StandInServer.Fail("请选择路线经过的快拍");
				}
				poiids.add(id);
			}
			JsonObject route = new JsonObject();
			synchronized (c) {
				route.addProperty("routeid", String.valueOf(++c.lastId));
			}
			route.addProperty("routename", name);
			route.add("poiids", poiids);
			c.of(device(r)).add(route);
			return route.get("routeid");
		});
		s.api("userroute/fetchRouteCameras", r -> {
			JsonObject route = null;
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : s.data.json("routes.json").getAsJsonObject().getAsJsonArray("preset")) {
				all.add(e.getAsJsonObject());
			}
			synchronized (c.routes) {
				for (List<JsonObject> saved : c.routes.values()) {
					all.addAll(saved);
				}
			}
			for (JsonObject candidate : all) {
				if (candidate.get("routeid").getAsString().equals(r.get("routeid"))) {
					route = candidate;
				}
			}
			if (route == null) {
				throw new StandInServer.Fail("路线不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement id : route.getAsJsonArray("poiids")) {
				JsonObject camera = camera(s, id.getAsString());
				if (camera != null) {
					list.add(CameraService.item(r, camera, false));
				}
			}
			return list;
		});
		return c;
	}

	private static String device(StandInServer.Request r) throws StandInServer.Fail {
		if (r.get("totaldeviceid").isEmpty()) {
			throw new StandInServer.Fail("设备未注册，请稍后再试");
		}
		return r.get("totaldeviceid");
	}

	private List<JsonObject> of(String device) {
		synchronized (routes) {
			return routes.computeIfAbsent(device, d -> Collections.synchronizedList(new ArrayList<JsonObject>()));
		}
	}

	private static JsonObject camera(StandInServer s, String poiid) throws Exception {
		for (JsonElement e : s.data.json("cameras.json").getAsJsonObject().getAsJsonArray("cameras")) {
			if (e.getAsJsonObject().get("poiid").getAsString().equals(poiid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
