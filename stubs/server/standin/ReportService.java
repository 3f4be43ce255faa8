package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's user reports: congestion, device fault and traffic crash reports are stored as
 * received (with their photo, served back under /reportimg/), and poi/fetchUserReport lists them,
 * newest first.
 */
public class ReportService {

	/** Reports received, oldest first: the fields sent, plus "reportid" and "kind" (the method). */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, byte[]> images = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	public static ReportService register(StandInServer s) {
		ReportService rs = new ReportService();
		s.reports = rs;
		for (String kind : new String[] { "uploadCongestionReport", "uploadDeviceError", "uploadTrafficCrash" }) {
			s.api("userupload/" + kind, r -> rs.store(kind, r));
		}
		s.api("poi/fetchUserReport", r -> rs.list(r.base));
		s.raw("/reportimg/", (r, ex) -> {
			byte[] image = rs.images.get(r.path.substring("/reportimg/".length()));
			StandInServer.send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
		});
		return rs;
	}

	private String store(String kind, StandInServer.Request r) throws StandInServer.Fail {
		int subtype = r.get("eventsubtype").matches("\\d+") ? Integer.parseInt(r.get("eventsubtype")) : 0;
		if (subtype < 301 || subtype > 308) {
			throw new StandInServer.Fail("报料类型有误");
		}
		if (r.get("occplace").trim().isEmpty()) {
			throw new StandInServer.Fail("请填写地点");
		}
		if (!r.get("longitude").matches("-?\\d+(\\.\\d+)?") || !r.get("latitude").matches("-?\\d+(\\.\\d+)?")) {
			throw new StandInServer.Fail("未能获取您的位置，请稍后再试");
		}
		Map<String, String> report = new LinkedHashMap<String, String>(r.params);
		synchronized (reports) {
			String id = String.valueOf(reports.size() + 1);
			report.put("reportid", id);
			report.put("kind", kind);
			if (!r.get("imagedata").isEmpty()) {
				images.put(id, Base64.getMimeDecoder().decode(r.get("imagedata")));
			}
			reports.add(report);
		}
		return "";
	}

	private JsonArray list(String base) {
		JsonArray list = new JsonArray();
		synchronized (reports) {
			for (int i = reports.size() - 1; i >= 0; i--) {
				Map<String, String> report = reports.get(i);
				JsonObject item = new JsonObject();
				for (String key : new String[] { "reportid", "eventsubtype", "occplace", "longitude", "latitude" }) {
					item.addProperty(key, report.get(key));
				}
				String id = report.get("reportid");
				item.addProperty("imagepath", images.containsKey(id) ? base + "/reportimg/" + id : "");
				list.add(item);
			}
		}
		return list;
	}
}
