/*
 * Keeps the overlay tiles of the map's hot points in a two-level cache: bitmaps in memory, PNG
 * files under cacheRoot/hotdatacache on disk, each level with a recency list whose front is the
 * most recently used tile. init must run first; it takes the shared byte buffer, starts an hourly
 * timer and rebuilds the disk list from the index file and the files actually present.
 * refreshHotPoints then lists the tiles covering the view and fills their bitmaps from memory
 * first and from disk second, while storeTile records newly decoded tiles and writeDiskIndex saves
 * the disk order. Wherever sessionId is empty and offlineMode is set, tiles are left out of the
 * recency lists.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class CNMKHotPointEngine {
	/**
	 * Tile key to bitmap, bounded by maxMemoryTiles; memoryTiles holds the same keys in recency
	 * order.
	 */
	private Map memoryBitmaps;
	/**
	 * Tiles covering the current view, each with its pixel offset and bitmap; rebuilt on every
	 * refreshHotPoints.
	 */
	private Map hotPointTiles;
	private Iterator tileIterator;
	/**
	 * Scratch buffer taken from the map model in init. Files of up to 0x20000 bytes are read into
	 * its backing array, and index data that small is written from it.
	 */
	private ByteBuffer m_pBuffer;

	private String cacheRoot;
	/**
	 * Index 0 is the most recently used tile; syncDiskCache and addDiskTile hold the list to 512
	 * entries.
	 */
	private ArrayList diskTiles;// 存放经纬度tile坐标信息及访问次序
	/**
	 * Index 0 is the newest key; the last one is evicted when memoryBitmaps is full.
	 */
	private ArrayList memoryTiles;
	CNMKMapView mapView;
	static CNMKManager mapManager;

	/**
	 * Scales with the map scale and truncates; a mapScale of 1.5 gives 36 bitmaps.
	 */
	private static int maxMemoryTiles = (int) (24.0F * CNMKAPImgr.mapScale);
	public static String HOTPOINT_API_URL = "";
	static String userName = "";
	static String mapVersion = "";
	static String sessionId = "";
	static boolean offlineMode = false;
	GetCode codeFetcher;
	private Timer refreshTimer;

	/**
	 * mapManager is static, so the manager from the latest constructed engine is the one every
	 * instance and GetCode use.
	 */
	CNMKHotPointEngine(CNMKMapView view, CNMKManager manager) {
		diskTiles = new ArrayList(512);
		memoryTiles = new ArrayList((maxMemoryTiles));
		memoryBitmaps = new HashMap();
		hotPointTiles = new HashMap();
		this.mapView = view;
		this.tileIterator = null;
		this.m_pBuffer = null;
		this.cacheRoot = null;
		CNMKHotPointEngine.mapManager = manager;
	}

	static void setApiUrl(String url) {
		HOTPOINT_API_URL = url;
	}

	/**
	 * Called when the map starts again: the hourly refresh that release stopped runs again.
	 */
	int resetState() {
		// The null check stops a second timer from starting when init or an earlier call already
		// left one running; 3600000 ms is one hour for both the delay and the period.
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new HotPointTimerTask(this), 3600000L, 3600000L);
		}
		return 0;
	}

	int init(String root) {
		// Must be set before the index file is read below, since small files are read into this
		// buffer.
		m_pBuffer = CNMKHotPointEngine.mapManager.getMapMgr().mapModel.getBuffer();
		codeFetcher = new GetCode(this);
		codeFetcher.start(CNMKAnnoteCoreEngine.codeAreaData);
		(refreshTimer = new Timer()).schedule(new HotPointTimerTask(this),
				3600000L, 3600000L);

		cacheRoot = root;
		String path = String.format("%s/%s/", cacheRoot, "hotdatacache");
		File cache = new File(path);
		// A new cache directory holds no index and no tiles, so there is nothing to load.
		if (!cache.exists()) {
			cache.mkdir();
		} else {
			path = String.format("%s/%s/%s", cacheRoot, "hotdatacache",
					"hotdatatileaccess.info");
			try {
				File indexFile = new File(path);
				if (indexFile.exists()) {
					FileInputStream fileInputStream = new FileInputStream(path);
					byte[] buf = null;
					int length = fileInputStream.available();
					// Files larger than 0x20000 bytes get an array of their own; smaller ones
					// reuse the shared buffer.
					if (length > 0x20000) {
						buf = new byte[fileInputStream.available()];
					} else {
						m_pBuffer.clear();
						buf = m_pBuffer.array();
					}
					fileInputStream.read(buf, 0, length);
					fileInputStream.close();

					loadDiskIndex(buf, length);
				}
			} catch (Exception Ec) {
				Ec.printStackTrace();
			}
			String files[] = cache.list();
			// Runs after loadDiskIndex so that the loaded order can be checked against the files
			// on disk.
			syncDiskCache(files);
		}
		return 0;
	}

	/**
	 * Called when the map stops: the hourly refresh ends with it.
	 */
	int release() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		return 0;
	}

	/**
	 * Reconciles diskTiles with the directory in two passes: index entries without a matching file
	 * are dropped, then PNG files missing from the index are appended at the least recent end, and
	 * any such file that finds the list already at 512 entries is deleted. A name that does not
	 * parse gives a null key; the exception this raises is caught and the loop moves on to the
	 * next file.
	 */
	private void syncDiskCache(String files[]) {
		boolean isFound;
		int i, j;
		int tileCount = diskTiles.size();
		TileKey tileKey;
		for (i = 0; i < tileCount; i++) {
			tileKey = (TileKey) diskTiles.get(i);
			String tmp = tileFileName(tileKey);
			for (j = 0; j < files.length; ++j) {
				if (files[j].equals(tmp)) {
					break;
				}
			}
			if (j == files.length) {
				// Stepping i and tileCount back after the removal keeps the loop on the entry that
				// moved into slot i.
				diskTiles.remove(i);
				--i;
				--tileCount;
			}
		}
		// The second pass compares only against the entries that survived the first pass; files
		// appended during it all have different names.
		tileCount = diskTiles.size();
		for (i = 0; i < files.length; i++) {
			int idx = files[i].indexOf(".png");
			if (idx != -1) {
				try {
					String path = String.format("%s/%s/%s", cacheRoot,
							"hotdatacache", files[i]);
					File file = new File(path);
					isFound = file.isFile();
					if (isFound) {
						FileInputStream fis = new FileInputStream(path);
						fis.available();
						fis.close();
						TileKey fileTile = parseTileName(files[i]);
						for (j = 0; j < tileCount; ++j) {
							if (fileTile.equals(diskTiles.get(j))) {
								break;
							}
						}
						if (j == tileCount) {
							if (diskTiles.size() < 512) {
								if (sessionId.equals("") && offlineMode)
									continue;
								diskTiles.add(diskTiles.size(), fileTile);
							} else {
								file.delete();
							}
						}
					}
				} catch (Exception Ec) {
					Ec.printStackTrace();
				}
			}
		}
	}

	// file names have the form "zoom_tileX_tileY.png"
	private TileKey parseTileName(String name) {
		TileKey tileKey = null;
		String[] coords = { "", "", "" };
		int head = name.indexOf("_");
		if (head != -1) {
			int tail = name.indexOf("_", head + 1);
			if (tail != -1) {
				int dot = name.indexOf(".", tail);
				if (dot != -1) {
					coords[0] = name.substring(0, head);
					coords[1] = name.substring(head + 1, tail);
					coords[2] = name.substring(tail + 1, dot);
					tileKey = new TileKey();
					tileKey.zoom = Integer.parseInt(coords[0]);
					tileKey.tileX = Integer.parseInt(coords[1]);
					tileKey.tileY = Integer.parseInt(coords[2]);
				}
			}
		}
		return tileKey;
	}

	/**
	 * Builds the same "zoom_tileX_tileY.png" form that parseTileName reads back.
	 */
	String tileFileName(TileKey tileKey) {
		return String.format("%d_%d_%d", tileKey.zoom, tileKey.tileX,
				tileKey.tileY) + ".png";
	}

	// each record is 12 bytes: zoom, tileX, tileY
	private void loadDiskIndex(byte[] data, int length) {
		TileKey tileKey;
		int idx = 0;
		int tileCount;
		diskTiles.clear();
		// Rounds down to whole records: a length of 30 reads two records and ignores the last 6
		// bytes.
		tileCount = (length / 12) * 12;
		while (idx < tileCount) {
			tileKey = new TileKey();
			tileKey.zoom = CNMKCommon.byteToint(data[idx++], data[idx++],
					data[idx++], data[idx++]);
			tileKey.tileX = CNMKCommon.byteToint(data[idx++], data[idx++],
					data[idx++], data[idx++]);
			tileKey.tileY = CNMKCommon.byteToint(data[idx++], data[idx++],
					data[idx++], data[idx++]);
			if (sessionId.equals("") && offlineMode)
				continue;
			// Records are appended in file order, which writeDiskIndex wrote most recent first.
			diskTiles.add(tileKey);
		}
	}

	/**
	 * Moves a known tile to the front by shifting the entries before it back one slot, over its
	 * old place. For [A,B,C,D], touching C gives [C,A,B,D]. A tile not in the list is inserted at
	 * the front with no size check.
	 */
	private void touchDiskTile(TileKey tileKey) {
		boolean inserted = false;
		for (int i = 0; i < diskTiles.size(); ++i) {
			TileKey tmp = (TileKey) diskTiles.get(i);
			if (inserted = tileKey.equals(tmp)) {
				for (int j = i - 1; j >= 0; --j) {
					tmp = (TileKey) diskTiles.get(j);
					if (j + 1 < diskTiles.size()) {
						diskTiles.set(j + 1, tmp);// 向后挪，覆盖了当前访问的元素
					}
				}
				if (sessionId.equals("") && offlineMode)
					break;
				diskTiles.set(0, tileKey);
				break;
			}
		}
		if (!inserted && !(sessionId.equals("") && offlineMode)) {
			diskTiles.add(0, tileKey);
		}
	}

	/**
	 * Same move-to-front rule as touchDiskTile, applied to the memory recency list.
	 */
	private void touchMemoryTile(TileKey tileKey) {
		boolean inserted = false;
		TileKey tmp;
		for (int i = 0; i < memoryTiles.size(); ++i) {
			tmp = (TileKey) memoryTiles.get(i);
			if (inserted = tileKey.equals(tmp)) {
				for (int j = i - 1; j >= 0; --j) {
					memoryTiles.set(j + 1, memoryTiles.get(j));
				}
				memoryTiles.set(0, tileKey);
				break;
			}
		}
		if (!inserted && !(sessionId.equals("") && offlineMode)) {
			memoryTiles.add(0, tileKey);
		}
	}

	private void loadHotPointTiles() {
		TileKey tileKey;
		TileEntry tileEntry;
		MapTileCache cache = mapView.mMgr.getMapMgr().mapModel;

		// Below zoom 10 no tiles are listed, so the view shows no hot points.
		if (cache.zoom >= 10) {
			{
				ArrayList targetTiles = MapTileCache.listTilesInRect(
						MapTileCache.geoToMercator(cache.center), cache.zoom,
						cache.viewWidth, cache.viewHeight, cache.viewCenterX,
						cache.viewCenterY);
				int tileCount = targetTiles.size();
				for (int i = 0; i < tileCount; ++i) {
					Point pt = (Point) targetTiles.get(i);
					tileKey = new TileKey();
					tileEntry = new TileEntry();
					tileKey.zoom = cache.zoom;
					tileKey.tileX = pt.x;
					tileKey.tileY = pt.y;
					tileEntry.bitmap = null;
					// Offset of this tile from the view centre, used when the tile is drawn.
					tileEntry.pixelOffset = MapTileCache.calcRelativeOffset(
							MapTileCache.geoToMercator(cache.center), pt,
							cache.zoom, cache.viewCenterX, cache.viewCenterY);
					if (sessionId.equals("") && offlineMode)
						continue;
					hotPointTiles.put(tileKey, tileEntry);
				}
			}
		}
	}

	/**
	 * Indexes the tile only if its PNG already exists. When the index is full, the least recent
	 * entry is dropped and its file deleted first.
	 */
	private void addDiskTile(TileKey tileKey) {
		File file = new File(String.format("%s/%s/", cacheRoot, "hotdatacache")
				+ tileFileName(tileKey));
		TileKey tmp;
		if (file.exists()) {
			if (diskTiles.size() >= 512) {
				int idx = diskTiles.size() - 1;
				tmp = (TileKey) diskTiles.get(idx);
				diskTiles.remove(idx);
				file = new File(String.format("%s/%s/", cacheRoot,
						"hotdatacache") + tileFileName(tmp));
				file.delete();
			}
			touchDiskTile(tileKey);
		}
	}

	private void addToMemory(TileKey tileKey, Bitmap bitmap) {
		TileKey tmp;
		// Evicts the least recently used bitmap to keep memoryBitmaps within maxMemoryTiles.
		if (memoryBitmaps.size() >= maxMemoryTiles) {
			int idx = memoryTiles.size() - 1;
			tmp = (TileKey) memoryTiles.get(idx);
			memoryTiles.remove(idx);
			memoryBitmaps.remove(tmp);
		}
		memoryBitmaps.put(tileKey, bitmap);
		touchMemoryTile(tileKey);
	}

	/**
	 * Sets each view entry's bitmap from memory (null on a miss), and moves each hit to the front
	 * of the memory list and, if indexed, of the disk list.
	 */
	private void loadMemoryBitmaps() {
		TileKey tileKey;
		TileEntry tileEntry;
		Bitmap bitmap;
		if (hotPointTiles.size() >= 0) {
			Set hotPoints = hotPointTiles.keySet();
			for (Object key : hotPoints) {
				tileKey = (TileKey) key;
				tileEntry = (TileEntry) hotPointTiles.get(key);
				if (tileEntry == null || tileKey == null)
					continue;
				bitmap = (Bitmap) memoryBitmaps.get(tileKey);
				tileEntry.bitmap = bitmap;
				if (bitmap != null && !(sessionId.equals("") && offlineMode)) {
					touchMemoryTile(tileKey);
					if (diskTiles.contains(tileKey))
						touchDiskTile(tileKey);
				}
			}
		}
	}

	/**
	 * For view tiles still without a bitmap that appear in diskTiles, reads the PNG into the
	 * shared buffer, copies it into a transparent bitmap of 256·LV pixels per side, and records it
	 * in memory and at the front of the disk list.
	 */
	private void loadTileBitmapsFromDisk() {
		boolean finished = false;
		int tileCount = 0;
		Set hotPoints = hotPointTiles.keySet();
		int length;
		Bitmap bitmap, oldBitmap;
		TileKey tileKey, tmp;
		TileEntry tileEntry;
		String path;
		for (Object key : hotPoints) {
			tileKey = (TileKey) key;
			tileEntry = (TileEntry) hotPointTiles.get(key);
			if (tileEntry == null)
				continue;
			if (tileEntry.bitmap != null)
				continue;
			tileCount = diskTiles.size();
			finished = false;
			for (int idx = 0; idx < tileCount; idx++) {
				tmp = (TileKey) diskTiles.get(idx);
				if (!tmp.equals(tileKey))
					continue;
				finished = true;
				break;
			}
			if (!finished)
				continue;
			try {
				path = String.format("%s/%s/", cacheRoot, "hotdatacache")
						+ tileFileName(tileKey);
				m_pBuffer.clear();
				File file = new File(path);
				if (file.exists()) {
					FileInputStream fis=new FileInputStream(path);
					length = fis.available();
					fis.read(m_pBuffer.array(),0,length);
					fis.close();
					m_pBuffer.clear();
					// reuse the least recently used bitmap when the memory cache is full, unless a
					// tile of this view still shows it
					if (memoryBitmaps.size() >= maxMemoryTiles) {
						int idx = memoryTiles.size() - 1;
						tmp = (TileKey) memoryTiles.get(idx);
						oldBitmap = (Bitmap) memoryBitmaps.get(tmp);
						memoryBitmaps.remove(tmp);
						memoryTiles.remove(idx);
						bitmap = oldBitmap;
						if (hotPointTiles.containsKey(tmp))
							bitmap = Bitmap.createBitmap((int) (CoordScale.LV * 256.0),
									(int) (CoordScale.LV * 256.0), Bitmap.Config.ARGB_4444);
					}
					else {
						bitmap = Bitmap.createBitmap(
								(int) (CoordScale.LV * 256.0),
								(int) (CoordScale.LV * 256.0),
								Bitmap.Config.ARGB_4444);
					}
					// Clears any pixels left in a reused bitmap before the new tile is drawn into
					// it.
					bitmap.eraseColor(Color.argb(0, 0, 0, 0));
					Bitmap tmpBitmap=BitmapFactory.decodeByteArray(m_pBuffer.array(), 0, length);
					new Canvas(bitmap).drawBitmap(tmpBitmap,0,0,null);
					tmpBitmap.recycle();
					System.gc();
					tileEntry.bitmap = bitmap;
					if (sessionId.equals("") && offlineMode)
						continue;
					memoryBitmaps.put(tileKey, bitmap);
					// A tile that got this far had no memory bitmap in loadMemoryBitmaps, so it
					// goes straight to the front without a search.
					memoryTiles.add(0, tileKey);
					touchDiskTile(tileKey);
				}
			} catch (Exception Ec) {
				Ec.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the index with 12 bytes per disk tile in list order, most recent first; three
	 * tiles give 36 bytes.
	 */
	private void writeDiskIndex() {
		int bufLen = (diskTiles.size()) * 12;
		byte[] buf = null;
		if (bufLen > 0x20000) {
			buf = new byte[bufLen];
		} else if (m_pBuffer != null) {
			m_pBuffer.clear();
			buf = m_pBuffer.array();
		}
		try {
			for (int i = 0; i < bufLen;) {
				TileKey key = (TileKey) diskTiles.get(i / 12);
				CNMKCommon.intTobyte(key.zoom, buf, i);
				CNMKCommon.intTobyte(key.tileX, buf, i + 4);
				CNMKCommon.intTobyte(key.tileY, buf, i + 8);
				i += 12;
			}
			FileOutputStream fos = new FileOutputStream(String.format("%s/%s/%s", cacheRoot,
					"hotdatacache", "hotdatatileaccess.info"));
			fos.write(buf, 0, bufLen);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null for a tile outside the current view.
	 */
	TileEntry getHotPointTile(TileKey key) {
		return (TileEntry) hotPointTiles.get(key);
	}

	int flushDiskIndex() {
		writeDiskIndex();
		return 0;
	}

	boolean hasBitmap(TileKey key) {
		TileEntry entry = ((TileEntry) hotPointTiles.get(key));
		return (entry != null && entry.bitmap != null);
	}

	/**
	 * Returns 2 and changes nothing when the tile is already indexed on disk. Otherwise returns 0
	 * after caching the bitmap, indexing the tile if its file exists, and attaching the memory
	 * bitmap to the tile's view entry.
	 */
	int storeTile(TileKey key, Bitmap bitmap, String timestamp) {
		int ret = 0;
		boolean finished = false;
		for (int i = 0; i < diskTiles.size(); ++i) {
			TileKey temp = (TileKey) diskTiles.get(i);
			if (key.equals(temp)) {
				finished = true;
				break;
			}
		}
		if (finished) {
			ret = 2;
		} else {
			if (!(sessionId.equals("") && offlineMode)) {
				addToMemory(key, bitmap);
				addDiskTile(key);
			}
			TileEntry entry = (TileEntry) hotPointTiles.get(key);
			if (entry != null) {
				entry.bitmap = (Bitmap) memoryBitmaps.get(key);
			}
		}
		return ret;
	}

	/**
	 * Returns a transparent ARGB_4444 copy of 256·LV pixels per side, 384 when LV is 1.5, or null
	 * when decoding fails; the decoded bitmap is always recycled. Holds the engine's lock while
	 * decoding.
	 */
	Bitmap decodeTile(TileKey key,final byte[] data, int length,
			String timestamp) {
		Bitmap bitmap = null, tmp = null;
		synchronized (this) {
			try {
				bitmap = android.graphics.BitmapFactory.decodeByteArray(data, 0,
						length);
				if (bitmap != null) {
					tmp = Bitmap.createBitmap((int) (CoordScale.LV * 256.0),
							(int) (CoordScale.LV * 256.0),
							Bitmap.Config.ARGB_4444);
					tmp.eraseColor(Color.argb(0, 0, 0, 0));

					new Canvas(tmp).drawBitmap(bitmap, 0, 0, null);
				}
			} catch (Exception ex) {
				if (tmp != null) {
					tmp.recycle();
					tmp = null;
				}
				ex.printStackTrace();
				System.gc();
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
		return tmp;
	}

	String buildRequestUrl(TileKey key) {
		String url = "";
		// Both zoom branches build the same string. In offline mode, mapVersion and sessionId path
		// segments come before the query, as in HOTPOINT_API_URL followed by
		// "level=12&tileX=3401&tileY=1562" for an online zoom-12 tile.
		if (key.zoom <= 6) {
			if (offlineMode)
				url = HOTPOINT_API_URL + mapVersion + "/" + sessionId
						+ "/"
						+ String.format("level=%d&tileX=%d&tileY=%d", key.zoom,
								key.tileX, key.tileY);
			else
				url = HOTPOINT_API_URL
						+ String.format("level=%d&tileX=%d&tileY=%d", key.zoom,
								key.tileX, key.tileY);
		} else {
			int tileK = (int) Math.pow(2, key.zoom - 5);
			if (offlineMode)
				url = HOTPOINT_API_URL + mapVersion + "/" + sessionId+"/"
						+ String.format("level=%d&tileX=%d&tileY=%d", key.zoom,
								key.tileX, key.tileY);
			else
				url = HOTPOINT_API_URL
						+ String.format("level=%d&tileX=%d&tileY=%d", key.zoom,
								key.tileX, key.tileY);
		}
		return url;
	}

	/**
	 * Empties only the in-memory state; the tile files and the saved index stay on disk.
	 */
	public void clearHotPoint() {
		hotPointTiles.clear();
		diskTiles.clear();
		memoryTiles.clear();
		memoryBitmaps.clear();
	}

	/**
	 * The order matters: the view's tiles must be listed first, and memory is tried before disk so
	 * that files are read only for tiles memory could not supply. Without hot points the view set
	 * stays empty.
	 */
	int refreshHotPoints() {
		hotPointTiles.clear();
		if (mapManager.getMapMgr().hasHotPoint()) {
			loadHotPointTiles();
			loadMemoryBitmaps();
			loadTileBitmapsFromDisk();
		}
		return 0;
	}

	/**
	 * The hot-point engine's twin of CNMKAnnoteCoreEngine.GetCode: the same area codes, and a
	 * refresh of the hot points when the map centre is set.
	 */
	public static class GetCode extends CNMKAnnoteCoreEngine.GetCode {
		final CNMKHotPointEngine hotPointEngine;

		public GetCode(CNMKHotPointEngine engine) {
			// Passes null to the parent constructor; the area data is given later through start.
			super(null);
			this.hotPointEngine = engine;
		}

		final void start(String data) {
			parseCodeAreas(data);
		}

		@Override
		public void getCurAdcode(GeoPoint curPostion) {
			// Posts the ClearHotPointTask through the request helper instead of running it on the
			// calling thread.
			CNMKHotPointEngine.mapManager.getRequestHelper().post(new ClearHotPointTask(this.hotPointEngine));
		}
	}
}
