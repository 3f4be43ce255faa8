/*
 * register hangs a CameraService on the server and adds its handlers. points() installs the same
 * handlers (roads with counts, by road, liked, like, unlike) for cameras and for boards, which
 * differ only in file, keys and liked map. Favourites are kept in memory, keyed by the
 * totaldeviceid the request sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's camera part: roadside cameras (stubs/data/cameras.json), guidance boards
 * (boards.json) and simplified road images (simpleimages.json), by road, nearest first, and the
 * favourites each device marks.
 */
public class CameraService {

	/** Favourite camera and board ids, by the device id the backend gave. */
	public final Map<String, Set<String>> likedCameras = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	public final Map<String, Set<String>> likedBoards = Collections.synchronizedMap(new HashMap<String, Set<String>>());

	public static CameraService register(StandInServer s) {
		CameraService c = new CameraService();
		s.cameras = c;
		points(s, "cameras.json", "cameras", "cameranum", "Camera", "fetchCameraByRoadNameWithLike", c.likedCameras);
		points(s, "boards.json", "boards", "boardnum", "Board", "fetchBoardByRoadWithLike", c.likedBoards);
		s.api("poi/fetchAroundCameraTwelveNew", r -> {
			double lat, lon;
			try {
				lat = Double.parseDouble(r.get("latitude"));
				lon = Double.parseDouble(r.get("longitude"));
			} catch (NumberFormatException e) {
				throw new StandInServer.Fail("位置无效");
			}
			if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
				throw new StandInServer.Fail("位置无效");
			}
			List<JsonObject> all = new ArrayList<JsonObject>();
			for (JsonElement e : s.data.json("cameras.json").getAsJsonObject().getAsJsonArray("cameras")) {
				all.add(e.getAsJsonObject());
			}
			all.sort(Comparator.comparingDouble(p -> SearchService.metres(lon, lat,
					p.get("longitude").getAsDouble(), p.get("latitude").getAsDouble())));
			JsonArray list = new JsonArray();
			for (JsonObject p : all.subList(0, Math.min(12, all.size()))) {
				list.add(item(r, p, false));
			}
			return list;
		});
		all(s, "poi/fetchAllCamera", "cameras.json", "cameras");
		all(s, "poi/fetchAllBoard", "boards.json", "boards");
		s.api("poi/fetchAllSimpleImage", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data.json("simpleimages.json").getAsJsonArray()) {
				JsonObject image = e.getAsJsonObject();
				image.addProperty("imagepath", r.base + "/img/" + image.remove("image").getAsString());
				list.add(image);
			}
			return list;
		});
		return c;
	}

	/** The road list, a road's points, this device's favourites, and marking, of one kind. */
	private static void points(StandInServer s, String file, String key, String countKey, String kind,
			String byRoad, Map<String, Set<String>> liked) {
		s.api("poi/fetch" + kind + "Roads", r -> {
			JsonObject data = s.data.json(file).getAsJsonObject();
			JsonArray list = new JsonArray();
			for (JsonElement road : data.getAsJsonArray("roads")) {
				int count = 0;
				for (JsonElement p : data.getAsJsonArray(key)) {
					if (p.getAsJsonObject().get("roadname").equals(road)) {
						count++;
					}
				}
				JsonObject row = new JsonObject();
				row.add("roadname", road);
				row.addProperty(countKey, String.valueOf(count));
				list.add(row);
			}
			return list;
		});
		s.api("poi/" + byRoad, r -> {
			JsonObject data = s.data.json(file).getAsJsonObject();
			boolean known = false;
			for (JsonElement road : data.getAsJsonArray("roads")) {
				known |= road.getAsString().equals(r.get("roadname"));
			}
			if (!known) {
				throw new StandInServer.Fail("没有这条道路");
			}
			Set<String> mine = likes(liked, r.get("totaldeviceid"));
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray(key)) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("roadname").getAsString().equals(r.get("roadname"))) {
					list.add(item(r, p, mine.contains(p.get("poiid").getAsString())));
				}
			}
			return list;
		});
		s.api("poi/fetch" + kind + "Liked", r -> {
			Set<String> mine = likes(liked, r.get("totaldeviceid"));
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data.json(file).getAsJsonObject().getAsJsonArray(key)) {
				JsonObject p = e.getAsJsonObject();
				if (mine.contains(p.get("poiid").getAsString())) {
					list.add(item(r, p, true));
				}
			}
			return list;
		});
		for (boolean like : new boolean[] { true, false }) {
			s.api("poi/" + (like ? "like" : "unlike") + kind, r -> {
				String device = r.get("totaldeviceid");
				if (device.isEmpty()) {
					throw new StandInServer.Fail("设备未注册，请稍后再试");
				}
				boolean exists = false;
				for (JsonElement e : s.data.json(file).getAsJsonObject().getAsJsonArray(key)) {
					exists |= e.getAsJsonObject().get("poiid").getAsString().equals(r.get("poiid"));
				}
				if (!exists) {
					throw new StandInServer.Fail("该点位不存在");
				}
				Set<String> mine = likes(liked, device);
				if (like) {
					mine.add(r.get("poiid"));
				} else {
					mine.remove(r.get("poiid"));
				}
				return "";
			});
		}
	}

	private static Set<String> likes(Map<String, Set<String>> liked, String device) {
		synchronized (liked) {
			return liked.computeIfAbsent(device, d -> Collections.synchronizedSet(new LinkedHashSet<String>()));
		}
	}

	/** One point as the app reads it. */
	static JsonObject item(StandInServer.Request r, JsonObject p, boolean like) {
		JsonObject item = p.deepCopy();
		item.addProperty("imagepathfull", r.base + "/img/" + item.remove("image").getAsString());
		item.addProperty("islike", like ? "1" : "0");
		return item;
	}

	/** Every camera or board, with its place, for the road map's layers and the route editor. */
	private static void all(StandInServer s, String funCode, String file, String key) {
		s.api(funCode, r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data.json(file).getAsJsonObject().getAsJsonArray(key)) {
				list.add(item(r, e.getAsJsonObject(), false));
			}
			return list;
		});
	}
}
