package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/**
 * The stand-in's service points (stubs/data/places.json): quick-pay points, car parks,
 * hospitals, driving-test centres, vehicle offices, police brigades and their squads, each place
 * with name, address, phone, longitude and latitude.
 */
public class PlaceService {

	public static void register(StandInServer s) {
		for (String[] m : new String[][] { { "fetchKuaipei", "kuaipei" }, { "fetchStop", "stop" },
				{ "fetchHospital", "hospital" }, { "fetchJkkc", "jkkc" }, { "fetchCgs", "cgs" },
				{ "fetchDadui", "dadui" }, { "fetchALLZhongdui", "zhongdui" } }) {
			s.api("poi/" + m[0], r -> places(s, m[1]));
		}
		s.api("poi/fetchZhongduiByDadui", r -> {
			String dadui = r.get("dadui");
			if (!contains(places(s, "dadui"), dadui)) {
				throw new StandInServer.Fail("没有名为“" + dadui + "”的大队");
			}
			JsonArray squads = new JsonArray();
			for (JsonElement e : places(s, "zhongdui")) {
				if (e.getAsJsonObject().get("dadui").getAsString().equals(dadui)) {
					squads.add(e);
				}
			}
			return squads;
		});
	}

	/** The places of one kind, as the data file holds them. */
	public static JsonArray places(StandInServer s, String kind) throws Exception {
		return s.data.json("places.json").getAsJsonObject().getAsJsonArray(kind);
	}

	private static boolean contains(JsonArray places, String name) {
		for (JsonElement e : places) {
			if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
