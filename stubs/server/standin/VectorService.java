package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the map SDK's vector traffic (the base VECTOR_API_URL in cnmk_conf.properties
 * names: {server}/map/vector/), from the roads in stubs/data/search_roads.json and the regions in
 * traffic_regions.json (the regions of assets/dtmt.dat). Each road of a region is a link group
 * (its id), each of its segments a link (id 1, 2, ..., kind 0) with the road's traffic level.
 * All numbers little-endian.
 * <ul>
 * <li>{base}status/{region}: the region's traffic: a 174-byte header (region key, time), then for
 * each group its id (i32) and its links' levels, 2 bits each, 4 to a byte from the low bits, in
 * n/4+1 bytes (rounded down, so a whole last byte is followed by a zero one).</li>
 * <li>{base}{z}/{x}/{z}-{x}-{y}.dtmt: the road geometry crossing the tile: u16 zones; zone {
 * char[4] region; u16 groups; group { i32 id; u16 blocks; block { u16 kind<<12|link; u8 road
 * class (1); u8 width class (0); u16 level codes (0); u16 lines; line { u16 n; n x (i16 x, i16 y)
 * in the tile's pixels } } } }.</li>
 * </ul>
 */
public class VectorService {

	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)-(\\d+)-(\\d+)\\.dtmt");

	public static void register(StandInServer s) {
		s.raw("/map/vector/", (r, ex) -> serve(s.data, r.path.substring("/map/vector".length()), ex));
	}

	private static void serve(Data data, String path, HttpExchange ex) throws IOException {
		JsonArray roads = data.json("search_roads.json").getAsJsonArray();
		for (JsonElement e : data.json("traffic_regions.json").getAsJsonArray()) {
			JsonObject region = e.getAsJsonObject();
			if (path.equals("/status/" + region.get("key").getAsString())) {
				StandInServer.send(ex, 200, "application/octet-stream", status(region, roads));
				return;
			}
		}
		Matcher m = TILE.matcher(path);
		if (m.matches() && m.group(1).equals(m.group(3)) && m.group(2).equals(m.group(4))) {
			byte[] tile = tile(data, roads, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(5)));
			StandInServer.send(ex, 200, "application/octet-stream", tile);
			return;
		}
		StandInServer.send(ex, 404, "text/plain", "not found".getBytes());
	}

	static boolean inRegion(JsonObject region, JsonObject road) {
		JsonArray p = road.getAsJsonArray("points").get(0).getAsJsonArray();
		double lon = p.get(0).getAsDouble(), lat = p.get(1).getAsDouble();
		return lon >= region.get("minLon").getAsDouble() && lon <= region.get("maxLon").getAsDouble()
				&& lat >= region.get("minLat").getAsDouble() && lat <= region.get("maxLat").getAsDouble();
	}

	private static byte[] status(JsonObject region, JsonArray roads) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[174];
		byte[] text = (region.get("key").getAsString() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
				.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, header, 0, text.length);
		out.write(header, 0, header.length);
		for (JsonElement e : roads) {
			JsonObject road = e.getAsJsonObject();
			if (!inRegion(region, road)) {
				continue;
			}
			i32(out, road.get("id").getAsInt());
			int links = road.getAsJsonArray("points").size() - 1;
			int level = road.get("traffic").getAsInt();
			byte[] levels = new byte[links / 4 + 1];
			for (int i = 0; i < links; i++) {
				levels[i / 4] |= level << (i % 4 * 2);
			}
			out.write(levels, 0, levels.length);
		}
		return out.toByteArray();
	}

	private static byte[] tile(Data data, JsonArray roads, int z, int x, int y) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int zones = 0;
		for (JsonElement r : data.json("traffic_regions.json").getAsJsonArray()) {
			JsonObject region = r.getAsJsonObject();
			ByteArrayOutputStream groups = new ByteArrayOutputStream();
			int groupCount = 0;
			for (JsonElement e : roads) {
				JsonObject road = e.getAsJsonObject();
				if (!inRegion(region, road)) {
					continue;
				}
				ByteArrayOutputStream blocks = new ByteArrayOutputStream();
				int blockCount = 0;
				JsonArray pts = road.getAsJsonArray("points");
				for (int i = 1; i < pts.size(); i++) {
					int[] a = pixel(pts.get(i - 1).getAsJsonArray(), z, x, y);
					int[] b = pixel(pts.get(i).getAsJsonArray(), z, x, y);
					if (Math.max(a[0], b[0]) < -16 || Math.min(a[0], b[0]) > 272
							|| Math.max(a[1], b[1]) < -16 || Math.min(a[1], b[1]) > 272) {
						continue;
					}
					blockCount++;
					i16(blocks, i); // kind 0, link i
					blocks.write(1);
					blocks.write(0);
					i16(blocks, 0);
					i16(blocks, 1);
					i16(blocks, 2);
					i16(blocks, a[0]);
					i16(blocks, a[1]);
					i16(blocks, b[0]);
					i16(blocks, b[1]);
				}
				if (blockCount > 0) {
					groupCount++;
					i32(groups, road.get("id").getAsInt());
					i16(groups, blockCount);
					groups.write(blocks.toByteArray());
				}
			}
			if (groupCount > 0) {
				zones++;
				body.write(region.get("key").getAsString().getBytes(StandardCharsets.US_ASCII));
				i16(body, groupCount);
				body.write(groups.toByteArray());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		i16(out, zones);
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	/** The point's pixel in tile x, y of zoom z (spherical Mercator, 256-pixel tiles). */
	static int[] pixel(JsonArray p, int z, int x, int y) {
		double lon = p.get(0).getAsDouble(), lat = Math.toRadians(p.get(1).getAsDouble());
		double world = 256.0 * (1 << z);
		double px = (lon + 180) / 360 * world;
		double py = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
		return new int[] { (int) Math.round(px - 256.0 * x), (int) Math.round(py - 256.0 * y) };
	}

	private static void i16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >> 8) & 0xFF);
	}

	private static void i32(ByteArrayOutputStream out, int v) {
		i16(out, v);
		i16(out, v >> 16);
	}
}
