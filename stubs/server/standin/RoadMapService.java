package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * The stand-in's road-map part: every camera (stubs/data/cameras.json) and every guidance board
 * (boards.json), with their places, for the map's layers. Favourites are not marked here: the
 * app asks for this device's own list beside it.
 */
public class RoadMapService {

	public static void register(StandInServer s) {
		all(s, "poi/fetchAllCamera", "cameras.json", "cameras");
		all(s, "poi/fetchAllBoard", "boards.json", "boards");
	}

	private static void all(StandInServer s, String funCode, String file, String key) {
		s.api(funCode, r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.data.json(file).getAsJsonObject().getAsJsonArray(key)) {
				list.add(CameraService.item(r, e.getAsJsonObject(), false));
			}
			return list;
		});
	}
}
