/*
 * Corrects geographic points by bilinear interpolation over a grid of correction tiles,
 * downloading tiles around each queried point and keeping one tile on disk between sessions.
 * changePos derives a tile key, interpolates inside one 8x8 cell of the cached tile when present,
 * and always calls prefetchAround, which queues uncached keys on tileFetcher and posts it to the
 * shared task queue. Each finished download reaches handleMessage, which parses the tile, caches
 * it with first-in-first-out eviction and posts the next key. loadCache restores the saved tile
 * from dataDir; saveCache writes the tile last looked up before clearing the cache.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Message;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CNMKLocationMgr {
	static String basePath = "";
	/**
	 * Holds the queue of tile keys still to download and the session of the current one; active
	 * marks that a fetch chain is posted, and handleMessage parses session data only while running
	 * is set.
	 */
	private IdTracker tileFetcher = new IdTracker(this);
	/**
	 * Maps an Integer tile key to its LocationState; tileKeys lists the same keys in insertion
	 * order so the oldest can be evicted.
	 */
	private Map tileCache = new HashMap();
	private ArrayList tileKeys = new ArrayList();
	private String dataDir = null;
	/**
	 * Key of the tile looked up by the last changePos call, cached or not; saveCache persists this
	 * tile.
	 */
	private int currentKey = 0;
	/**
	 * Key of the tile restored by loadCache, so saveCache can skip rewriting it.
	 */
	private int loadedKey = 0;

	// 由经纬度计算所在网格的编号
	private long computeTileKey(double lon, double lat) {
		double scaledLat = 3.0 * lat / 2.0;
		long col = (long) Math.ceil(180.0 - lon);
		long row = (long) Math.ceil(135.0 - scaledLat);
		double lonFrac = (lon - (180L - col)) * 8.0;
		double latFrac = (scaledLat - (135L - row)) * 8.0;
		long lonIdx = (long) lonFrac;
		long latIdx = (long) latFrac;
		long subLon = (long) ((lonFrac - lonIdx) * 8.0);
		long subLat = (long) ((latFrac - latIdx) * 8.0);
		return 10L * latIdx + lonIdx + col * 100L + 100000L * row;
	}

	// 计算网格编号、网格内的 8x8 单元位置及单元内的偏移
	private LocationFix locateInTile(double lon, double lat) {
		// Uses the same grid as computeTileKey, then splits each 1/8 part again into 8x8 cells.
		// fracX receives the east-west fraction inside the cell and fracY the north-south
		// one, and changePos depends on that pairing. In the example, lonFrac 2.4 gives cellX 3
		// and fracX about 0.2, and latFrac 6.8 gives cellY 6 and fracY about 0.4.
		LocationFix fix = new LocationFix(this);
		double scaledLat = 3.0 * lat / 2.0;
		long col = (long) Math.ceil(180.0 - lon);
		long row = (long) Math.ceil(135.0 - scaledLat);
		double lonFrac = (lon - (180L - col)) * 8.0;
		double latFrac = (scaledLat - (135L - row)) * 8.0;
		long lonIdx = (long) lonFrac;
		long latIdx = (long) latFrac;
		double lonSub = (lonFrac - lonIdx) * 8.0;
		double latSub = (latFrac - latIdx) * 8.0;
		long subLonIdx = (long) lonSub;
		long subLatIdx = (long) latSub;
		fix.cellX = (int) subLonIdx;
		fix.cellY = (int) subLatIdx;
		fix.fracX = lonSub - subLonIdx;
		fix.fracY = latSub - subLatIdx;
		// tileKey holds the same tile key that computeTileKey returns.
		fix.tileKey = (int) (10L * latIdx + lonIdx + col * 100L + 100000L * row);
		return fix;
	}

	/**
	 * Cancels any posted fetch first, writes only when the tile last looked up by changePos is
	 * cached and differs from the one loadCache restored, then empties the cache; write errors are
	 * ignored and the result is always 0.
	 */
	int saveCache() {
		cancelFetch();

		try {
			LocationState state = (LocationState) this.tileCache.get(currentKey);
			if (state != null && loadedKey != currentKey) {
				String infoPath = String.format("%s/%s/", this.dataDir, "loc.info");
				new File(infoPath).createNewFile();
				FileOutputStream stream = new FileOutputStream(infoPath);
				// File layout is a 4-byte key (held in tileKey), then 64 cells in row-major order
				// of 20 bytes each (two ints, six shorts), 1284 bytes in all. loadCache reads the
				// fields in exactly this order.
				byte[] bytes = new byte[4];
				CNMKCommon.intTobyte((int) state.tileKey, bytes, 0);
				stream.write(bytes, 0, 4);

				// The first index is the north-south cell (cellY in changePos) and the second the
				// east-west cell (cellX).
				for (int row = 0; row < 8; ++row) {
					for (int col = 0; col < 8; ++col) {
						CNMKCommon.intTobyte((int) state.source.cells[row][col].lonA, bytes, 0);
						stream.write(bytes, 0, 4);
						CNMKCommon.intTobyte((int) state.source.cells[row][col].latA, bytes, 0);
						stream.write(bytes, 0, 4);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLonB, bytes, 0);
						stream.write(bytes, 0, 2);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLatB, bytes, 0);
						stream.write(bytes, 0, 2);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLonD, bytes, 0);
						stream.write(bytes, 0, 2);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLatD, bytes, 0);
						stream.write(bytes, 0, 2);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLonC, bytes, 0);
						stream.write(bytes, 0, 2);
						CNMKCommon.shortTobyte(state.source.cells[row][col].dLatC, bytes, 0);
						stream.write(bytes, 0, 2);
					}
				}

				stream.close();
			}
		} catch (Exception ex) {
		}

		// Clearing runs even when the write is skipped or fails, so every cached tile is dropped
		// here.
		this.tileCache.clear();
		this.tileKeys.clear();
		return 0;
	}

	/**
	 * Records dataDir before anything else so saveCache writes to the same place, then reads as
	 * many bytes as available() reports and rebuilds one tile. A missing file or any read error
	 * leaves the cache unchanged and still returns 0.
	 */
	int loadCache(String path) {
		this.dataDir = path;

		try {
			String infoPath = String.format("%s/%s/", this.dataDir, "loc.info");
			if (!new File(infoPath).exists()) {
				return 0;
			}

			FileInputStream stream = new FileInputStream(infoPath);
			int available = stream.available();
			byte[] bytes = new byte[available];
			stream.read(bytes, 0, available);
			stream.close();
			LocationState state = new LocationState(this);
			state.tileKey = CNMKCommon.byteToint(bytes[0], bytes[1], bytes[2], bytes[3]);

			int offset = 4;
			for (int row = 0; row < 8; ++row) {
				for (int col = 0; col < 8; ++col) {
					state.source.cells[row][col].lonA = CNMKCommon.byteToint(bytes[offset], bytes[offset + 1],
							bytes[offset + 2], bytes[offset + 3]);
					offset += 4;
					state.source.cells[row][col].latA = CNMKCommon.byteToint(bytes[offset], bytes[offset + 1],
							bytes[offset + 2], bytes[offset + 3]);
					// Each cell takes 20 bytes: offset moves 4 after lonA, latA's 4 bytes are
					// passed by starting at offset + 4, and six shorts follow. Example: cell
					// [0][1] starts at byte 24, after the 4-byte key and the 20 bytes of cell
					// [0][0].
					int dLonBOffset = offset + 4;
					state.source.cells[row][col].dLonB = CNMKCommon.byteToshort(bytes[dLonBOffset], bytes[dLonBOffset + 1]);
					int dLatBOffset = dLonBOffset + 2;
					state.source.cells[row][col].dLatB = CNMKCommon.byteToshort(bytes[dLatBOffset], bytes[dLatBOffset + 1]);
					int dLonDOffset = dLatBOffset + 2;
					state.source.cells[row][col].dLonD = CNMKCommon.byteToshort(bytes[dLonDOffset], bytes[dLonDOffset + 1]);
					int dLatDOffset = dLonDOffset + 2;
					state.source.cells[row][col].dLatD = CNMKCommon.byteToshort(bytes[dLatDOffset], bytes[dLatDOffset + 1]);
					int dLonCOffset = dLatDOffset + 2;
					state.source.cells[row][col].dLonC = CNMKCommon.byteToshort(bytes[dLonCOffset], bytes[dLonCOffset + 1]);
					int dLatCOffset = dLonCOffset + 2;
					state.source.cells[row][col].dLatC = CNMKCommon.byteToshort(bytes[dLatCOffset], bytes[dLatCOffset + 1]);
					offset = dLatCOffset + 2;
				}
			}

			// tileKey is the key read first, so the restored tile is cached under it. loadedKey
			// lets saveCache skip writing the same tile back.
			this.tileCache.put((int) state.tileKey, state);
			this.tileKeys.add((int) state.tileKey);
			this.loadedKey = (int) state.tileKey;
			return 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	// 预取当前网格及其周围八个网格的数据
	void prefetchAround(GeoPoint point) {
		// Coordinates arrive as degrees times 1e6*CoordScale.LV; lat below already carries the 1.5
		// scale, so the later steps match computeTileKey.
		double lon = (double) point.lon / (1.0E6D * CoordScale.LV);
		double lat = 3.0D * ((double) point.lat / (1.0E6D * CoordScale.LV)) / 2.0D;
		int col = (int) Math.ceil(180.0D - lon);
		int row = (int) Math.ceil(135.0D - lat);
		double lonFrac = (lon - (180 - col)) * 8.0D;
		double latFrac = (lat - (135 - row)) * 8.0D;
		int lonIdx = (int) lonFrac;
		int latIdx = (int) latFrac;
		double lonSub = (lonFrac - lonIdx) * 8.0D;
		double latSub = (latFrac - latIdx) * 8.0D;
		double lonSubFrac = lonSub - (int) lonSub;
		double latSubFrac = latSub - (int) latSub;
		int centerKey = latIdx * 10 + lonIdx + col * 100 + 100000 * row;

		int dx;
		int neighborKey;
		if (this.tileCache.get(centerKey) == null) {
			this.tileFetcher.addId(centerKey);
		}

		// Walks the 3x3 block of parts around the centre. An index outside 0..7 is shifted by 8,
		// and the tile column or row is carried by one: columns grow westward and rows southward,
		// while the part indexes grow eastward and northward.
		for (dx = -1; dx <= 1; ++dx) {
			long nCol = col;
			long nLonIdx = lonIdx + dx;
			if (nLonIdx < 0L) {
				nCol += 1L;
				nLonIdx += 8L;
			}

			// Example: lonIdx 7 with dx +1 gives 8, which becomes 0 in col - 1, the next tile
			// east.
			if (nLonIdx > 7L) {
				nCol -= 1L;
				nLonIdx -= 8L;
			}

			for (int dy = -1; dy <= 1; ++dy) {
				long nRow = row;
				long nLatIdx = latIdx + dy;
				if (nLatIdx < 0L) {
					nRow += 1L;
					nLatIdx += 8L;
				}

				if (nLatIdx > 7L) {
					nRow -= 1L;
					nLatIdx -= 8L;
				}

				neighborKey = (int) (nLatIdx * 10L + nLonIdx + 100L * nCol + nRow * 100000L);
				// The centre is skipped here because it was checked above; the 3x3 walk reaches it
				// at dx 0, dy 0.
				if (this.tileCache.get(neighborKey) == null && neighborKey != centerKey) {
					this.tileFetcher.addId(neighborKey);
				}
			}
		}

		// A first id of 0 is taken as an empty queue. Setting active before posting keeps later
		// calls from posting a second chain; handleMessage clears it when the queue drains.
		if (!this.tileFetcher.active && this.tileFetcher.firstId() != 0) {
			this.tileFetcher.active = true;
			this.tileFetcher.currentId = this.tileFetcher.firstId();
			CNMKAPImgr.getMgr().getTaskQueue().post(this.tileFetcher);
		}

	}

	void cleanup() {
	}

	/**
	 * Handles only MSG_LOCATION_UPDATE, returning true for it and false otherwise. The body is
	 * parsed with loadCache's 20-byte cell layout but without the 4-byte key header, so the tile
	 * is filed under currentId, the key being fetched.
	 */
	boolean handleMessage(Message message) {
		boolean result = false;
		if (message.what == CNMKManager.MSG_LOCATION_UPDATE) {
			if (this.tileFetcher.running) {
				byte[] bytes = this.tileFetcher.session.getBytes();
				this.tileFetcher.session.getLength();
				LocationState state = new LocationState(this);
				state.tileKey = this.tileFetcher.currentId;
				int offset = 0;

				for (int row = 0; row < 8; ++row) {
					for (int col = 0; col < 8; ++col) {
						state.source.cells[row][col].lonA = CNMKCommon.byteToint(bytes[offset], bytes[offset + 1],
								bytes[offset + 2], bytes[offset + 3]);
						offset += 4;
						state.source.cells[row][col].latA = CNMKCommon.byteToint(bytes[offset], bytes[offset + 1],
								bytes[offset + 2], bytes[offset + 3]);
						int dLonBOffset = offset + 4;
						state.source.cells[row][col].dLonB = CNMKCommon.byteToshort(bytes[dLonBOffset], bytes[dLonBOffset + 1]);
						int dLatBOffset = dLonBOffset + 2;
						state.source.cells[row][col].dLatB = CNMKCommon.byteToshort(bytes[dLatBOffset], bytes[dLatBOffset + 1]);
						int dLonDOffset = dLatBOffset + 2;
						state.source.cells[row][col].dLonD = CNMKCommon.byteToshort(bytes[dLonDOffset], bytes[dLonDOffset + 1]);
						int dLatDOffset = dLonDOffset + 2;
						state.source.cells[row][col].dLatD = CNMKCommon.byteToshort(bytes[dLatDOffset], bytes[dLatDOffset + 1]);
						int dLonCOffset = dLatDOffset + 2;
						state.source.cells[row][col].dLonC = CNMKCommon.byteToshort(bytes[dLonCOffset], bytes[dLonCOffset + 1]);
						int dLatCOffset = dLonCOffset + 2;
						state.source.cells[row][col].dLatC = CNMKCommon.byteToshort(bytes[dLatCOffset], bytes[dLatCOffset + 1]);
						offset = dLatCOffset + 2;
					}
				}

				// tileKeys.get(0) is the oldest key because keys are only appended; tileCache and
				// tileKeys are changed together so they stay in step.
				if (this.tileKeys.size() >= 16) {
					// 缓存条目达到16条时，先删除最旧的一条再插入
					this.tileCache.remove(this.tileKeys.get(0));
					this.tileKeys.remove(0);
				}

				this.tileCache.put(this.tileFetcher.currentId, state);
				this.tileKeys.add(this.tileFetcher.currentId);
				this.tileFetcher.removeId(this.tileFetcher.currentId);
			}

			// The session is disconnected and the next queued key posted whether or not this body
			// was parsed, so each download posts the next only after it finishes; an empty queue
			// ends the chain by clearing active.
			this.tileFetcher.session.disconnect();
			int firstId = this.tileFetcher.firstId();
			if (firstId != 0) {
				this.tileFetcher.currentId = firstId;
				CNMKAPImgr.getMgr().getTaskQueue().post(this.tileFetcher);
			} else {
				this.tileFetcher.active = false;
			}

			result = true;
		}

		return result;
	}

	int getStatus() {
		return 0;
	}

	/**
	 * Withdraws tileFetcher from the shared task queue; always returns 0.
	 */
	int cancelFetch() {
		CNMKAPImgr.getMgr().getTaskQueue().cancel(this.tileFetcher);
		return 0;
	}

	// 按单元内的偏移对四个角点做双线性插值得到修正后的坐标
	public boolean changePos(GeoPoint point, GeoPoint corrected) {
		double lon = (double) point.lon / (1.0E6D * CoordScale.LV);
		double lat = (double) point.lat / (1.0E6D * CoordScale.LV);
		this.currentKey = (int) this.computeTileKey(lon, lat);
		LocationState state = (LocationState) this.tileCache.get(this.currentKey);
		boolean result = false;

		if (state != null) {
			LocationFix fix = this.locateInTile((double) point.lon / (1.0E6D * CoordScale.LV),
					(double) point.lat / (1.0E6D * CoordScale.LV));
			// lonA/latA give corner A. dLonB/dLatB, dLonC/dLatC and dLonD/dLatD are offsets from A
			// for corners B, C and D.
			LocationCell cell = state.source.cells[fix.cellY][fix.cellX];
			double lonA = (double) cell.lonA / (1.0E6D * CoordScale.LV);
			double latA = (double) cell.latA / (1.0E6D * CoordScale.LV);
			double lonB = (double) (cell.lonA + cell.dLonB) / (1.0E6D * CoordScale.LV);
			double latB = (double) (cell.latA + cell.dLatB) / (1.0E6D * CoordScale.LV);
			// Blends along the east-west fraction first, then along the north-south fraction
			// between the two rows. Example: with fracX 0.25, lonBottom = 0.75*lonA +
			// 0.25*lonB.
			double lonBottom = lonA * (1.0D - fix.fracX) + lonB * fix.fracX;
			double latBottom = latA * (1.0D - fix.fracX) + fix.fracX * latB;
			double lonC = (double) (cell.lonA + cell.dLonC) / (1.0E6D * CoordScale.LV);
			double latC = (double) (cell.latA + cell.dLatC) / (1.0E6D * CoordScale.LV);
			double lonD = (double) (cell.lonA + cell.dLonD) / (1.0E6D * CoordScale.LV);
			double latD = (double) (cell.latA + cell.dLatD) / (1.0E6D * CoordScale.LV);
			double lonTop = lonC * (1.0D - fix.fracX) + lonD * fix.fracX;
			double latTop = latC * (1.0D - fix.fracX) + fix.fracX * latD;
			double lonMix = lonBottom * (1.0D - fix.fracY) + lonTop * fix.fracY;
			// The latitude blend spans two lines; the result is latBottom*(1-fracY) +
			// latTop*fracY, as for longitude. Example: fracX 0.2 and fracY 0.4 weight corners A,
			// B, C and D by 0.48, 0.12, 0.32 and 0.08.
			double latMix = latBottom * (1.0D - fix.fracY);
			corrected.lat = (int) ((latMix + fix.fracY * latTop) * 1.0E6D * CoordScale.LV);
			corrected.lon = (int) (1.0E6D * lonMix * CoordScale.LV);
			result = true;
		} else {
			corrected.setLatitudeE6(point.getLatitudeE6());
			corrected.setLongitudeE6(point.getLongitudeE6());
		}

		this.prefetchAround(point);
		return result;
	}
}
