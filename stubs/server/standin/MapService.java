/*
 * tile() rejects a name whose zoom differs from its folder's, R/C folders below zoom 7 or their
 * absence from 7 up, and folders other than y and x shifted right by z-5 (z 8, x 100, y 40 needs
 * R5/C12). send() then checks the bounds and draws the tile.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the map SDK's tile servers (a renderer is not rebuilt): base map tiles in Chinese
 * and English, live traffic tiles and hot-point tiles, each a plain 256x256 placeholder image in
 * its layer's own colour, at the URL shapes the SDK builds (see assets/cnmk_conf.properties):
 * {base}{z}/{z}-{x}-{y}.png up to zoom 6, {base}{z}/R{y/2^(z-5)}/C{x/2^(z-5)}/{z}-{x}-{y}.png
 * above, and the hot points' {base}?level={z}&tileX={x}&tileY={y}. A tile outside the zoom
 * levels 3 to 17, outside the world or under a folder that does not fit it is not found.
 */
public class MapService {

	private static final Pattern TILE = Pattern.compile(
			"/(\\d+)/(?:R(\\d+)/C(\\d+)/)?(\\d+)-(\\d+)-(\\d+)\\.png");

	/** Base tiles are opaque; traffic and hot points are half see-through, over the base. */
	public static final Color ZH = new Color(200, 200, 200);
	public static final Color EN = new Color(200, 200, 240);
	public static final Color TRAFFIC = new Color(0, 200, 0, 128);
	public static final Color HOTPOINT = new Color(230, 0, 0, 128);

	public static void register(StandInServer s) {
		s.raw("/map/zh/", (r, ex) -> tile(ex, r.path.substring("/map/zh".length()), ZH));
		s.raw("/map/en/", (r, ex) -> tile(ex, r.path.substring("/map/en".length()), EN));
		s.raw("/map/traffic/", (r, ex) -> tile(ex, r.path.substring("/map/traffic".length()), TRAFFIC));
		s.raw("/map/hotpoint", (r, ex) -> {
			try {
				send(ex, Integer.parseInt(r.get("level")), Integer.parseInt(r.get("tileX")),
						Integer.parseInt(r.get("tileY")), HOTPOINT);
			} catch (NumberFormatException e) {
				notFound(ex);
			}
		});
	}

	private static void tile(HttpExchange ex, String path, Color color)
			throws IOException {
		Matcher m = TILE.matcher(path);
		if (!m.matches()) {
			notFound(ex);
			return;
		}
		int z = Integer.parseInt(m.group(1));
		int x = Integer.parseInt(m.group(5));
		int y = Integer.parseInt(m.group(6));
		boolean foldered = m.group(2) != null;
		if (Integer.parseInt(m.group(4)) != z || foldered != (z >= 7) || (foldered
				&& (Integer.parseInt(m.group(2)) != y >> (z - 5) || Integer.parseInt(m.group(3)) != x >> (z - 5)))) {
			notFound(ex);
			return;
		}
		send(ex, z, x, y, color);
	}

	private static void send(HttpExchange ex, int z, int x, int y, Color color)
			throws IOException {
		if (z < 3 || z > 17 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
			notFound(ex);
			return;
		}
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		int argb = color.getRGB();
		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 256; j++) {
				image.setRGB(i, j, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		StandInServer.send(ex, 200, "image/png", out.toByteArray());
	}

	private static void notFound(HttpExchange ex) throws IOException {
		StandInServer.send(ex, 404, "text/plain", "no such tile".getBytes());
	}
}
