/*
 * Keeps annotation tiles for the current map view in two cache levels: up to cacheSize bitmaps in
 * memory, ordered by lruKeys, and PNG files under cacheRoot/annodatacache, ordered by
 * tileAccessList, which is saved to and loaded from annodatatileaccess.info as 12-byte records.
 * initCache must run first, since it sets the shared byte buffer, the cache directory and the
 * access list. refreshTiles rebuilds pendingTiles for the visible tiles at zoom 10 and above,
 * filling each entry first from memory and then from disk; putTile adds downloaded bitmaps, and
 * isTileReady and getPending let callers read the result. While subDir is empty and offlineMode is
 * on, new keys are kept out of both ordering lists and no pending tiles are collected.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

class CNMKAnnoteCoreEngine {
	private static final int DEF_CACHE_SIZE = 24;
	private static final int MAX_ACC_INFO_SIZE = 512;
	private static final int MAX_ACC_TILE_SIZE = 12;
	private static int cacheSize;	
	/**
	 * Keys of tiles that have a PNG in the disk cache, most recently used at index 0; the last
	 * entry is evicted first once the list reaches MAX_ACC_INFO_SIZE.
	 */
	private ArrayList tileAccessList;
	/**
	 * Keys of bitmapCache in use order, most recent at index 0; the last entry is the one evicted
	 * when the memory cache is full.
	 */
	private ArrayList lruKeys;
	private Map bitmapCache;
	GetCode codeFetcher;
	CNMKMapView mapView;
	/**
	 * Tiles of the current view mapped to their TileEntry, rebuilt by refreshTiles; an entry whose
	 * bitmap is null is still missing.
	 */
	private Map pendingTiles;
	private Iterator iterator;
	/**
	 * Byte buffer shared with the map model and reused to read tile files and the info file, so a
	 * file larger than its backing array cannot be read into it.
	 */
	private ByteBuffer buffer;
	private String cacheRoot;	
	/**
	 * Static, so the manager passed to the most recently constructed engine is the one every
	 * instance and GetCode use.
	 */
	static CNMKManager manager;	
	static {
		// Computed once at class load as 24 times mapScale, truncated; a scale of 1.5 gives 36
		// bitmaps, and later changes to mapScale do not resize it.
		cacheSize = (int) (DEF_CACHE_SIZE * CNMKAPImgr.mapScale);		
		manager = null;		
	}

	CNMKAnnoteCoreEngine(CNMKMapView cnmkMapView, CNMKManager cnmkManager) {
		this.tileAccessList = new ArrayList(MAX_ACC_INFO_SIZE);
		this.lruKeys = new ArrayList(cacheSize);
		this.bitmapCache = new HashMap();
		this.pendingTiles = new HashMap();
		this.iterator = null;
		this.buffer = null;
		this.cacheRoot = null;
		this.mapView = cnmkMapView;
		manager = cnmkManager;
	}

	/**
	 * Evicts the least recently used bitmap when the map is full, then stores the new one and
	 * moves its key to the front of lruKeys; the evicted bitmap is only removed from the map, not
	 * recycled.
	 */
	private void cacheBitmap(TileKey key, Bitmap bitmap) {
		if (bitmapCache.size() >= cacheSize) {//최대 개수 초과 시 루 제거 요청
			int lruIndex = lruKeys.size() - 1;
			TileKey lruKey = (TileKey) lruKeys.get(lruIndex);
			lruKeys.remove(lruIndex);
			bitmapCache.remove(lruKey);
		}

		// 캐쉬에 추가
		bitmapCache.put(key, bitmap);
		// 루 업데이트
		this.touchLru(key);
	}
	/**
	 * Settings shared by every engine: baseUrl prefixes each tile URL, codeAreaData is parsed by
	 * GetCode in initCache, and adcode, set by getCurAdcode, forms the offline path together with
	 * subDir.
	 */
	static String baseUrl = "";
	static String codeAreaData = "";
	static String adcode = "";
	static String subDir = "";
	static boolean offlineMode = false;
	static void setBaseUrl(String theURL) {
		baseUrl = theURL;
		return;
	}
	private void loadTileAccess(byte[] buf, int dataSize) {
		int index = 0;
		tileAccessList.clear();
		// Rounds dataSize down to whole 12-byte records, so 30 bytes give 2 records and the
		// trailing 6 are ignored; each record holds zoom, tileX and tileY as 4-byte ints read
		// through CNMKCommon.byteToint.
		dataSize /= MAX_ACC_TILE_SIZE;
		dataSize *= MAX_ACC_TILE_SIZE;

		while (index < dataSize) {
			TileKey key = new TileKey();
			key.zoom = CNMKCommon.byteToint(buf[index], buf[index + 1], buf[index + 2],	buf[index + 3]);
			index += 4;
			key.tileX = CNMKCommon.byteToint(buf[index], buf[index + 1],	buf[index + 2], buf[index + 3]);
			index += 4;
			key.tileY = CNMKCommon.byteToint(buf[index], buf[index + 1],	buf[index + 2], buf[index + 3]);
			index += 4;

			if (!(subDir.equals(""))||(!offlineMode)) {
				// Records are appended in file order, which saveTileAccess wrote newest first.
				this.tileAccessList.add(key);
			}
		}
	}

	/**
	 * Reconciles tileAccessList with the directory listing: first drops keys whose file name is
	 * absent, then appends keys for .png files not yet listed, or deletes such a file when the
	 * list already holds MAX_ACC_INFO_SIZE keys.
	 */
	private void syncTileFiles(String[] names) {
		int nameCount = names.length;
		int accessCount = this.tileAccessList.size();
		for (int index = 0; index < accessCount; ++index) {
			String fileName = this.tileFileName((TileKey) this.tileAccessList.get(index));
			int nameIndex = 0;

			while (nameIndex < nameCount) {
				if (names[nameIndex].equals(fileName)) {
					break;
				}

				++nameIndex;
			}

			if (nameIndex == nameCount) {
				this.tileAccessList.remove(index);
				// Steps back so the element that remove shifted into this slot is checked too, and
				// shrinks the bound to the new size.
				--index;
				--accessCount;
			}
		}
		accessCount = this.tileAccessList.size();
		// Add cached png files missing from the access list; delete them once the list is full.
		int index = 0;

		// Non-files and names without .png are skipped; a NumberFormatException from parseTileKey
		// is logged and that name is skipped.
		while (index < names.length) {
			if (names[index].indexOf(".png") != -1) {
				try {
					String path = String.format("%s/%s/%s", this.cacheRoot,"annodatacache", names[index]);
					File file = new File(path);

					if (file.isFile()) {
						FileInputStream fis = new FileInputStream(path);
						fis.available();
						fis.close();
						TileKey key = this.parseTileKey(names[index]);
						int keyIndex = 0;

						// Only the first accessCount entries, the ones that survived the first
						// pass, are compared.
						while (keyIndex < accessCount) {
							if (key.equals(this.tileAccessList.get(keyIndex))) {
								break;
							}

							++keyIndex;
						}

						if (keyIndex == accessCount) {
							if (this.tileAccessList.size() < MAX_ACC_INFO_SIZE) {
								if (!(subDir.equals("")) || (!offlineMode)) {
									this.tileAccessList.add(this.tileAccessList.size(), key);
								}
							} else {
								file.delete();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			++index;
		}
	}

	/**
	 * Reverses tileFileName: "12_3456_1600.png" gives zoom 12, tileX 3456 and tileY 1600. Returns
	 * null when either underscore or the dot after the second one is missing; non-numeric parts
	 * make Integer.parseInt throw NumberFormatException.
	 */
	private TileKey parseTileKey(String theKey) {
		int indexZEnd = theKey.indexOf("_");
		if (indexZEnd == -1) {
			return null;
		}
		int indexXEnd = theKey.indexOf("_", indexZEnd + 1);
		if (indexXEnd == -1) {
			return null;
		}
		int indexYEnd = theKey.indexOf(".", indexXEnd);
		if (indexYEnd == -1) {
			return null;
		}
		String level = theKey.substring(0, indexZEnd);
		String tileX = theKey.substring(indexZEnd + 1, indexXEnd);
		String tileY = theKey.substring(indexXEnd + 1, indexYEnd);
		TileKey key = new TileKey();
		key.zoom = Integer.parseInt(level);
		key.tileX = Integer.parseInt(tileX);
		key.tileY = Integer.parseInt(tileY);
		return key;
	}

	private String tileFileName(TileKey tileKey) {
		String tile = String.format("%d_%d_%d", new Object[] {	tileKey.zoom,	tileKey.tileX,	tileKey.tileY });
		return tile + ".png";
	}

	/**
	 * Moves tileKey to the front by shifting the entries before it one slot right, so touching C
	 * in [A, B, C] gives [C, A, B]. An absent key is inserted at the front, except while subDir is
	 * empty in offline mode.
	 */
	private void touchLru(TileKey tileKey) {
		int index = 0;
		while (index < this.lruKeys.size()) {//내 전체리스트를 돌며
			if (((TileKey) this.lruKeys.get(index)).equals(tileKey) == true) {
				//중복된 타일정보를 이전 모든 인덱스 처리
				for (int iter = index - 1; iter >= 0; --iter) {
					TileKey movedKey = (TileKey) this.lruKeys.get(iter);
					this.lruKeys.set(iter + 1, movedKey);
				}

				this.lruKeys.set(0, tileKey);
				break;
			}
			++index;
		}
		if (index == this.lruKeys.size()) {
			if ((subDir.equals("")) && (offlineMode)) {
				// offline mode without a sub directory: not tracked
			} else {
				this.lruKeys.add(0, tileKey);
			}
		}
	}

	/**
	 * Same move-to-front on tileAccessList; an absent key is inserted at the front under the same
	 * subDir and offlineMode rule, and the list is not trimmed here.
	 */
	private void touchAccess(TileKey tileKey) {
		int index = 0;

		while (index < this.tileAccessList.size()) {
			if (((TileKey) this.tileAccessList.get(index)).equals(tileKey)) {
				for (int i = index - 1; i >= 0; --i) {
					TileKey movedKey = (TileKey) this.tileAccessList.get(i);

					if (i + 1 < this.tileAccessList.size()) {
						this.tileAccessList.set(i + 1, movedKey);
					}
				}

				if ((subDir.equals("")) && (offlineMode)) {

				} else {
					this.tileAccessList.set(0, tileKey);
				}
				break;
			}
			++index;
		}

		if (index == this.tileAccessList.size()) {
			if (!(subDir.equals("")) || (!offlineMode)) {
				this.tileAccessList.add(0, tileKey);
			}
		}
	}

	/**
	 * Writes every access key as a 12-byte record, newest first, to annodatatileaccess.info. Lists
	 * over 131072 bytes get their own array; smaller ones are written through the shared buffer's
	 * backing array.
	 */
	private void saveTileAccess() {
		int bufferSize = this.tileAccessList.size() * MAX_ACC_TILE_SIZE;
		byte[] bufArray = null;

		if (bufferSize > 131072) {
			bufArray = new byte[bufferSize];
		} else {
			if (this.buffer != null) {
				this.buffer.clear();
				bufArray = this.buffer.array();
			}
		}

		int index = 0;

		while (index < bufferSize) {
			try {
				TileKey key = (TileKey) this.tileAccessList.get(index / MAX_ACC_TILE_SIZE);
				CNMKCommon.intTobyte(key.zoom, bufArray, index);
				index += 4;
				CNMKCommon.intTobyte(key.tileX, bufArray, index);
				index += 4;
				CNMKCommon.intTobyte(key.tileY, bufArray, index);
				index += 4;
				// continue skips the break below, so the loop ends only after the last record or
				// at the first exception.
				continue;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		}
		try {
			FileOutputStream fos = new FileOutputStream(String.format("%s/%s/%s", new Object[] {cacheRoot, "annodatacache", "annodatatileaccess.info"}));
			fos.write(bufArray, 0, bufferSize);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Registers a tile whose PNG already exists on disk. putTile calls this only for keys absent
	 * from tileAccessList, so when the list is full the oldest entry is removed and its file
	 * deleted to make room before the key moves to the front.
	 */
	private void recordTileFile(TileKey theKey) {
		String path = null;
		path = String.format("%s/%s/", new Object[]{cacheRoot, "annodatacache"});
		path = path + this.tileFileName(theKey);
		File file = new File(path);
		if (!file.exists()) {
			return;
		} else {
			if (tileAccessList.size() >= MAX_ACC_INFO_SIZE) {
				int lastindex = tileAccessList.size() - 1;
				TileKey lastKey = (TileKey) this.tileAccessList.get(lastindex);
				this.tileAccessList.remove(lastindex);
				path = String.format("%s/%s/", new Object[]{
						this.cacheRoot, "annodatacache"});
				path = path + this.tileFileName(lastKey);
				file = new File(path);
				file.delete();
			}
			this.touchAccess(theKey);
			return;
		}
	}

	/**
	 * Creates an empty TileEntry for each tile covering the view around cache.center, storing its
	 * pixel offset from the view centre; nothing is collected below zoom 10.
	 */
	private void collectPendingTiles() {
		MapTileCache cache = mapView.mMgr.getMapMgr().mapModel;
		if (cache.zoom >= 10) {
			ArrayList readyTiles = MapTileCache.listTilesInRect(MapTileCache.geoToMercator(cache.center), cache.zoom, cache.viewWidth, cache.viewHeight, cache.viewCenterX, cache.viewCenterY);
			int tileCount = readyTiles.size();
			int i = 0;
			while (i < tileCount) {
				Point point = (Point) readyTiles.get(i);
				TileKey key = new TileKey();
				TileEntry entry = new TileEntry();
				key.zoom = cache.zoom;
				key.tileX = point.x;
				key.tileY = point.y;
				entry.bitmap = null;
				entry.pixelOffset = MapTileCache.calcRelativeOffset(MapTileCache.geoToMercator(cache.center), point, cache.zoom, cache.viewCenterX, cache.viewCenterY);
				if (!(subDir.equals("")) || (!offlineMode)) {
					this.pendingTiles.put(key, entry);
				}
				++i;
			}
		}
	}

	/**
	 * Fills pending entries from the memory cache; a hit refreshes the key in the memory order, and
	 * in tileAccessList when its file is tracked there.
	 */
	private void applyCachedBitmaps() {
		Iterator keys = pendingTiles.keySet().iterator();
		while (keys.hasNext()) {
			TileKey currentKey = (TileKey) keys.next();
			TileEntry currentEntry = (TileEntry) this.pendingTiles.get(currentKey);
			if (currentEntry != null) {
				if (currentKey != null) {
					currentEntry.bitmap = (Bitmap) this.bitmapCache.get(currentKey);
					if (currentEntry.bitmap != null) {

						if (!(subDir.equals("")) || (!offlineMode)) {
							this.touchLru(currentKey);
							if (this.tileAccessList.contains(currentKey)) {
								this.touchAccess(currentKey);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * For each pending entry still without a bitmap, reads its PNG only if the key is in
	 * tileAccessList, draws it on a 256*LV ARGB_4444 board and adds that board to the memory
	 * cache. The scan for a key stops at its match, whether or not the file existed, and at the
	 * first exception.
	 */
	private void loadTilesFromDisk() {
		for(TileKey key : (Set<TileKey>) pendingTiles.keySet()){
			TileEntry entry = (TileEntry) this.pendingTiles.get(key);

			if (entry != null) {
				if (entry.bitmap == null) {
					int index = 0;
					while (index < this.tileAccessList.size()) {
						try {
							if ((this.tileAccessList.get(index)).equals(key)) {
								String path = String.format("%s/%s/", new Object[]{	this.cacheRoot,"annodatacache" });
								path = path + this.tileFileName(key);
								this.buffer.clear();
								File file = new File(path);

								if (file.exists()) {
									FileInputStream fis = new FileInputStream(path);
									int len = fis.available();
									// Reads the whole file into the shared buffer; buffer.clear
									// below only resets position and limit, so these bytes stay in
									// the array for decodeByteArray.
									fis.read(buffer.array(), 0, len);
									fis.close();
									Bitmap bitmapBoard;

									if (bitmapCache.size() >= cacheSize) {
										// LRU 위치 조사

										int lruIndex = lruKeys.size() - 1;
										TileKey lruKey = (TileKey) lruKeys	.get(lruIndex);
										// When the cache is full, the evicted bitmap is reused as
										// the drawing board instead of allocating a new one, unless
										// a tile of this view still shows it; it is cleared to
										// transparent below so no old pixels remain.
										bitmapBoard = (Bitmap) this.bitmapCache.get(lruKey);

										bitmapCache.remove(lruKey);
										lruKeys.remove(lruIndex);
										if (pendingTiles.containsKey(lruKey)) {
											bitmapBoard = Bitmap.createBitmap((int) (256 * CoordScale.LV),(int) (256 * CoordScale.LV), Bitmap.Config.ARGB_4444);
										}

									} else {// 캐쉬 안넘었을 경우는 새로 생성
										bitmapBoard = Bitmap.createBitmap((int) (256 * CoordScale.LV),(int) (256 * CoordScale.LV), Bitmap.Config.ARGB_4444);//디코딩할 비트맵 여기다가
									}
									bitmapBoard.eraseColor(Color.argb(0, 0, 0, 0));

									buffer.clear();
									Bitmap bitmap = BitmapFactory.decodeByteArray(buffer.array(), 0, len);

									Canvas canvas = new Canvas(bitmapBoard);
									canvas.drawBitmap(bitmap, 0, 0, null);

									// Only the decoded source is recycled; the board it was drawn
									// on stays in the entry and the cache.
									bitmap.recycle();
									System.gc();

									entry.bitmap = bitmapBoard;
									if (!(subDir.equals("")) || (!offlineMode)) {
										bitmapCache.put(key, bitmapBoard);
										lruKeys.add(0, key);
										this.touchAccess(key);
									}
								}

								break;
							}
							++index;
						} catch (Exception ex) {
							ex.printStackTrace();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Must run before the other cache methods: takes the shared buffer from the map model, parses
	 * codeAreaData, and schedules CacheCleanupTask every 300000 ms (five minutes) after a first
	 * delay of the same length. A new cache directory starts with an empty access list; an
	 * existing one has its info file loaded and its listing reconciled. Always returns 0.
	 */
	int initCache(String tileCacheRoot) {
		buffer = (manager.getMapMgr()).mapModel.getBuffer();
		codeFetcher = new GetCode(this);
		codeFetcher.parseCodeAreas(codeAreaData);
		Timer cleanupTimer = new Timer();
		cleanupTimer.schedule(new CacheCleanupTask(this), 60 * 5 * 1000,60 * 5 * 1000);

		cacheRoot = tileCacheRoot;

		String path = String.format("%s/%s/", new Object[] {cacheRoot,"annodatacache"});
		File cacheDir = new File(path);
		if (cacheDir.exists() == false) {
			cacheDir.mkdir();
		} else {
			path = String.format("%s/%s/%s", new Object[] {cacheRoot,"annodatacache","annodatatileaccess.info"});

			try {
				// 액세스 타일 정보 파일 로딩
				File infoFile = new File(path);
				if (infoFile.exists()) {
					FileInputStream fis = new FileInputStream(path);
					byte[] bufArray = null;
					int size = fis.available();

					if (size > 131072) {
						bufArray = new byte[fis.available()];
					} else {
						this.buffer.clear();
						bufArray = this.buffer.array();
					}

					fis.read(bufArray, 0, size);
					fis.close();
					loadTileAccess(bufArray, size);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			syncTileFiles(cacheDir.list());
		}
		return 0;
	}

	/**
	 * Builds the tile URL from baseUrl, with adcode/subDir/ inserted in offline mode. Up to zoom 6
	 * the path is zoom/zoom-x-y.png; above it tiles are grouped in blocks of 2^(zoom-5), so zoom
	 * 8, x 300, y 100 gives a rate of 8, R12, C37 and 8/R12/C37/8-300-100.png.
	 */
	String tileUrl(TileKey tileKey) {
		String path = "";

		if (tileKey.zoom <= 6) {
			if (offlineMode) {
				path = baseUrl
						+ adcode + "/" + subDir + "/"
						+ String.format("%d/%d-%d-%d.png",	new Object[] {	tileKey.zoom,	tileKey.zoom,	tileKey.tileX,	tileKey.tileY});

			} else {
				path = baseUrl + String.format("%d/%d-%d-%d.png",	new Object[] {tileKey.zoom,	tileKey.zoom,	tileKey.tileX,	tileKey.tileY});
			}

		} else {
			int rate = (int) Math.pow(2.0, (double) (tileKey.zoom - 5));
			int r = tileKey.tileY / rate;
			int c = tileKey.tileX / rate;
			if (offlineMode) {
				path = baseUrl + adcode
						+ "/" + subDir + "/"
						+ String.format("%d/R%d/C%d/%d-%d-%d.png", new Object[] {
										tileKey.zoom,
										r, c,
										tileKey.zoom,
										tileKey.tileX,
										tileKey.tileY });
			} else {
				path = baseUrl
						+ String.format("%d/R%d/C%d/%d-%d-%d.png",new Object[] {
										tileKey.zoom,
										r, c,
										tileKey.zoom,
										tileKey.tileX,
										tileKey.tileY });
			}
		}
		return path;
	}

	int saveAccess() {
		int rtn = 0;
		saveTileAccess();
		return rtn;
	}

	int startCache() {
		return 0;
	}

	/**
	 * Returns 2 without storing anything when the key is already in tileAccessList, otherwise 0. A
	 * new tile goes to the memory cache and, if its PNG is already on disk, to the access list;
	 * the pending entry then takes its bitmap from the memory cache, so it stays null when caching
	 * was skipped.
	 */
	int putTile(TileKey tileKey, Bitmap bitmap, String timestamp) {
		int rtn = 0;
		int index = 0;

		while (index < this.tileAccessList.size()) {
			if (tileKey.equals(this.tileAccessList.get(index))) {
				rtn = 2;
				break;
			}

			++index;
		}

		if (rtn == 0) {
			if ((subDir.equals("")) && (offlineMode)) {
				// offline mode without a sub directory: not cached
			} else {
				this.cacheBitmap(tileKey, bitmap);
				this.recordTileFile(tileKey);
			}

			TileEntry entry = (TileEntry) this.pendingTiles.get(tileKey);

			if (entry != null) {
				entry.bitmap = (Bitmap) this.bitmapCache.get(tileKey);
			}
		}
		return rtn;
	}

	int stopCache() {
		return 0;
	}

	/**
	 * True only for a tile of the current view whose bitmap has been filled.
	 */
	boolean isTileReady(TileKey tileKey) {
		TileEntry entry = (TileEntry) this.pendingTiles.get(tileKey);
		boolean result = false;
		if (entry != null && entry.bitmap != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Decodes bytes[0..length). Returns null if the data cannot be
	 * decoded or drawing fails; otherwise returns a fresh 256*LV transparent board holding the
	 * image.
	 */
	Bitmap decodeTile(TileKey tileKey, byte[] bytes, int length, String timestamp) {
		Bitmap srcBmp = null;
		Bitmap bmpBoard = null;
		// Takes the engine's lock, the same one refreshTiles and clearCaches hold, so decoding
		// does not overlap them.
		synchronized (this) {
			try {
				srcBmp = BitmapFactory.decodeByteArray(bytes, 0, length);

				if (srcBmp == null) {
					return null;
				}
				bmpBoard = Bitmap.createBitmap((int) (256 * CoordScale.LV), (int) (256 * CoordScale.LV),
						Bitmap.Config.ARGB_4444);
				bmpBoard.eraseColor(Color.argb(0, 0, 0, 0));
				Canvas canvas = new Canvas(bmpBoard);
				canvas.drawBitmap(srcBmp, 0, 0, null);
			} catch (Exception ex) {
				if (bmpBoard != null) {
					bmpBoard.recycle();
				}
				ex.printStackTrace();
				bmpBoard = null;
				System.gc();
			}
			if (srcBmp != null) {
				srcBmp.recycle();
			}
			System.gc();
		}
		return bmpBoard;
	}

	/**
	 * Rebuilds the pending set in a fixed order: collect the visible tiles, fill them from memory,
	 * then load the rest from disk, which skips entries already filled. Without traffic the set
	 * stays empty, so isTileReady is false and getPending returns null for every key.
	 */
	synchronized int refreshTiles() {
		this.pendingTiles.clear();

		if ((manager.getMapMgr())	.hasTraffic()) {
			this.collectPendingTiles();
			this.applyCachedBitmaps();
			this.loadTilesFromDisk();
		}
		return 0;
	}
	/**
	 * Clears only in-memory state; PNG files and the info file stay on disk, and cached bitmaps
	 * are not recycled.
	 */
	public synchronized void clearCaches() {
		this.pendingTiles.clear();
		this.tileAccessList.clear();
		this.lruKeys.clear();
		this.bitmapCache.clear();
	}
	TileEntry getPending(TileKey tileKey) {
		return (TileEntry) this.pendingTiles.get(tileKey);
	}

	/**
	 * Holds the code areas parsed from codeAreaData and picks the adcode of the area that contains
	 * a position.
	 */
	public static class GetCode {
		final CNMKAnnoteCoreEngine engine;
		public final List mcodeArea;

		public GetCode(CNMKAnnoteCoreEngine engine) {
			super();
			this.engine = engine;
			this.mcodeArea = new ArrayList();
		}

		/**
		 * Expects areas separated by ";" and fields by ",": adcode, then min lat and lon, then max
		 * lat and lon, as in "7,1.0,2.0,3.0,4.0". A malformed number throws NumberFormatException
		 * and stops parsing, keeping the areas already added.
		 */
		final void parseCodeAreas(String data) {
			String[] codeAreaArray = data.split(";");
			for(int i = 0; i < codeAreaArray.length; ++i) {
				String[] perCodeArr = codeAreaArray[i].split(",");
				CodeArea perCodeArea = new CodeArea(this);
				perCodeArea.adcode = Integer.valueOf(perCodeArr[0]);
				perCodeArea.minPoint = new GeoPoint(Double.valueOf(perCodeArr[1]), Double.valueOf(perCodeArr[2]));
				perCodeArea.maxPoint = new GeoPoint(Double.valueOf(perCodeArr[3]), Double.valueOf(perCodeArr[4]));
				this.mcodeArea.add(perCodeArea);
			}
		}

		public void getCurAdcode(GeoPoint curPostion) {
			int i = 0;
			while(true) {
				if(i >= this.mcodeArea.size()) {
					break;
				}

				CodeArea perCodeArea = (CodeArea) this.mcodeArea.get(i);
				// Bounds are exclusive and the loop does not stop at a match, so the last matching
				// area wins; with no match, adcode keeps its previous value.
				if(curPostion.lat > perCodeArea.minPoint.lat && curPostion.lat < perCodeArea.maxPoint.lat && curPostion.lon > perCodeArea.minPoint.lon && curPostion.lon < perCodeArea.maxPoint.lon) {
					CNMKAnnoteCoreEngine.adcode = String.valueOf(perCodeArea.adcode);
				}

				++i;
			}

			// DtmTitleChecker is posted after every call, whether or not an area matched.
			CNMKAnnoteCoreEngine.manager.getRequestHelper().post(new DtmTitleChecker(this.engine));
		}
	}
}
