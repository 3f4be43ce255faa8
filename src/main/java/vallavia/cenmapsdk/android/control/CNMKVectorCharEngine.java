/*
 * Keeps vector tile bitmaps in a memory cache and tracks cached tile files on disk, each through a
 * key list ordered most recently used first. initCache must run first: it sets the cache directory
 * and shared buffer, loads the 12-byte key index and reconciles it with the directory listing.
 * setTileBitmap then caches new bitmaps and moves their disk keys forward, and flushKeys writes
 * the key list back to the index file. The static offlineTag and restricted flags are shared by
 * all instances; when offlineTag is empty and restricted is true, new keys are not added.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CNMKVectorCharEngine {
	/**
	 * Truncated to an int, so a mapScale of 1.5 allows 36 bitmaps in memory.
	 */
	private static int cacheSize = (int)(24*CNMKAPImgr.mapScale);
	private ArrayList diskTileKeys;		//磁盘缓存的关键码
	private ArrayList memoryTileKeys;	//内存缓存的关键码;
	CNMKMapView mapView;
	private Map bitmapCache;	//内存中的位图缓存表
	private Map tileHolders;	//显示瓦片表
	private Iterator pendingIterator = null;
	private static CNMKManager manager;
	private ByteBuffer buffer = null;
	private String cacheDir = null;
	
	static String dataDirA = "";
	static String dataDirB = "";
	static String dataDirC = "";
	static String offlineTag = "";
	static boolean restricted = false;
	
	CNMKVectorCharEngine(CNMKMapView mapView, CNMKManager manager) {
		this.diskTileKeys = new ArrayList(512);
		this.memoryTileKeys = new ArrayList(CNMKVectorCharEngine.cacheSize);
		this.bitmapCache = new HashMap();
		this.tileHolders = new HashMap();
		this.mapView = mapView;
		CNMKVectorCharEngine.manager = manager;
	}

	private String toFileName(TileKey k) {
		return String.format("%d_%d_%d", new Object[]{k.zoom, k.tileX, k.tileY})+".dat";
	}
	
	private void putBitmap(TileKey k, Bitmap bmp)
	{
		// At the limit, one entry is evicted before the insert: the last memory key, which is the
		// least recently touched, together with its bitmap.
		if (this.bitmapCache.size() >= CNMKVectorCharEngine.cacheSize) {
			int index = this.memoryTileKeys.size()-1;
			TileKey keyFree = (TileKey)this.memoryTileKeys.get(index);
			this.memoryTileKeys.remove(index);
			this.bitmapCache.remove(keyFree);
		}
		this.bitmapCache.put(k, bmp);
		touchMemoryKey(k);
	}

	// 每个关键码占12字节：级别、X、Y各4字节
	private void loadKeys(byte[] data, int length) {
		int count = 0;
		this.diskTileKeys.clear();
		// The length is cut down to whole 12-byte records, so a 30-byte index yields 2 keys and
		// the last 6 bytes are ignored.
		count = length / 12;
		length = count * 12;
		for (int i=0; i < length;) {
			TileKey tileKey = new TileKey();
			tileKey.zoom = CNMKCommon.byteToint(data[i++],data[i++],data[i++],data[i++]);
			tileKey.tileX = CNMKCommon.byteToint(data[i++],data[i++],data[i++],data[i++]);
			tileKey.tileY = CNMKCommon.byteToint(data[i++],data[i++],data[i++],data[i++]);
			// With no offlineTag and restricted set, every key is skipped and the list stays
			// empty.
			if(offlineTag.equals(""))
				if(restricted)
					continue;
			// Keys are appended in file order, which saveKeys wrote most recent first.
			this.diskTileKeys.add(tileKey);
		}
	}

	private void syncDiskFiles(String[] list) {
		int count = 0;
		int listLength = 0;
		int i = 0;
		boolean isContain = false;
		// 去掉磁盘上已不存在的关键码
		for (count = this.diskTileKeys.size();i < count; i++) {
			TileKey k = (TileKey) this.diskTileKeys.get(i);
			String name = toFileName(k);
			isContain = false;
			for (int j2 = 0; j2 < list.length; j2++) {
				if (list[j2].equals(name)) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				this.diskTileKeys.remove(i);
				i--;
				count--;
			}
		}
		// 补充磁盘上有但表中没有的文件，超出上限则删除
		for (listLength=list.length,i = 0; i < listLength; i++) {
			if(list[i].indexOf(".dat") != -1){
				try {
					String filepath = String.format("%s/%s/%s", 
							new Object[]{this.cacheDir, "vectorChardatacache", list[i]});
					File info = new File(filepath);
					if (!info.isFile()) 
						continue;
					FileInputStream infoFis = new FileInputStream(filepath);
					infoFis.available();
					infoFis.close();
					TileKey tileKey = parseFileName(list[i]);
					isContain = false;
					// Only the first count entries, those that survived the first pass, are
					// compared, not keys appended earlier in this loop.
					for (int j2 = 0; j2 < count; j2++) {
						if (tileKey.equals(this.diskTileKeys.get(j2))) {
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						// Unknown files are appended as least recent while fewer than 512 keys are
						// held; past that limit the file is deleted from disk.
						if (this.diskTileKeys.size() < 512) {
							if(offlineTag.equals(""))
								if(restricted)
									continue;
							this.diskTileKeys.add(this.diskTileKeys.size(), tileKey);
						} else {
							info.delete();
						}
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reverses toFileName: "12_3401_1720.dat" gives zoom 12, x 3401, y 1720. Returns null when
	 * either underscore or the dot is missing, and Integer.parseInt throws on non-numeric parts.
	 */
	private TileKey parseFileName(String name) {
		int index = name.indexOf("_");
		if (index == -1) {
			return null;
		}
		int indexNew = name.indexOf("_", index + 1);
		if (indexNew == -1) {
			return null;
		}
		int indexEnd = name.indexOf(".", indexNew);
		if (indexEnd == -1) {
			return null;
		}
		String zoomStr = name.substring(0, index);
		String xStr = name.substring(index + 1, indexNew);
		String yStr = name.substring(indexNew + 1, indexEnd);
		TileKey tileKey = new TileKey();
		tileKey.zoom = Integer.parseInt(zoomStr);
		tileKey.tileX = Integer.parseInt(xStr);
		tileKey.tileY = Integer.parseInt(yStr);

		return tileKey;
	}

	// 命中则移到表头，否则插入表头
	private void touchMemoryKey(TileKey k) {
		int i = 0;
		int count = this.memoryTileKeys.size();
		boolean hit = false;
		for (i = 0; i < count; i++) {
			TileKey key2 = (TileKey) this.memoryTileKeys.get(i);
			if (key2.equals(k)) {
				hit = true;
				// Shifts entries 0 to i-1 right by one over slot i, then puts k at slot 0, so a
				// hit changes the order but not the size.
				for (int j = i - 1; j >= 0; j--){
					this.memoryTileKeys.set(j + 1, (TileKey)this.memoryTileKeys.get(j));
				}
				this.memoryTileKeys.set(0, k);
				break;
			}
		}
		if (!hit&&(!offlineTag.equals("")||!CNMKVectorCharEngine.restricted)) {
			this.memoryTileKeys.add(0, k);
		}
	}

	private void touchDiskKey(TileKey k) {
		int i = 0;
		int listLength = this.diskTileKeys.size();
		boolean hit = false;
		TileKey ks = null;
		for (i = 0; i < listLength; i++) {
			TileKey key2 = (TileKey) this.diskTileKeys.get(i);
			if (key2.equals(k)) {
				hit = true;
				// Same shift as touchMemoryKey, so a hit keeps the list length unchanged.
				for (int j = i - 1; j >= 0; j--) {
					ks = (TileKey) this.diskTileKeys.get(j);
					if (j + 1 < this.diskTileKeys.size()) {
						this.diskTileKeys.set(j + 1, ks);
					}
				}
				if(offlineTag.equals("")&&CNMKVectorCharEngine.restricted)
					break;
				this.diskTileKeys.set(0, k);
				break;
			}
		}
		if (!hit&&(!offlineTag.equals("")||!CNMKVectorCharEngine.restricted)) {
			this.diskTileKeys.add(0, k);
		} 
	}

	private void saveKeys() {
		// Each key takes 12 bytes. A new array is allocated only above 131072 bytes; otherwise the
		// map model's shared buffer is reused, so its contents are overwritten.
		int keyLength = this.diskTileKeys.size() * 12;
		byte[] keyData = null;
		if (keyLength > 131072) {
			keyData = new byte[keyLength];
		}else if(buffer != null){
			((Buffer) buffer).clear();
			keyData = buffer.array();
		}
		// Zoom, x and y go to offsets i, i+4 and i+8, matching the layout loadKeys reads.
		for (int i = 0; i < keyLength;) {
			try {
				TileKey k = (TileKey) this.diskTileKeys.get(i / 12);
				CNMKCommon.intTobyte(k.zoom, keyData, i);
				CNMKCommon.intTobyte(k.tileX, keyData, i+4);
				CNMKCommon.intTobyte(k.tileY, keyData, i+8);
				i += 12;
			} catch (Exception x) {
				x.printStackTrace();
				break;
			}
		}
		try {
			// The whole index file is rewritten with exactly keyLength bytes.
			FileOutputStream fos = new FileOutputStream(String.format("%s/%s/%s", new Object[]{this.cacheDir, "vectorChardatacache", "vectorChardatatileaccess.info"}));
			fos.write(keyData, 0, keyLength);
			fos.close();
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Acts only when the tile's .dat file already exists; with 512 keys held, the last key is
	 * removed and its file deleted before k moves to the front.
	 */
	private void registerDiskTile(TileKey k) {
		String filepath = String.format("%s/%s/", new Object[]{this.cacheDir, ("vectorChardatacache")});
		filepath += toFileName(k);
		File f = new File(filepath);
		if (f.exists()) {
			if (this.diskTileKeys.size() >= 512) {
				int index = this.diskTileKeys.size() - 1;
				TileKey keyFree = (TileKey) this.diskTileKeys.get(index);
				this.diskTileKeys.remove(index);
				filepath = String.format("%s/%s/", new Object[]{this.cacheDir, ("vectorChardatacache")});
				filepath += toFileName(keyFree);
				f = new File(filepath);
				f.delete();
			}
			touchDiskKey(k);
		}
	}


	int flushKeys() {
		saveKeys();
		return 0;
	}

	/**
	 * Returns 2 when k is already in the disk key list and 0 otherwise. The tile holder's bitmap
	 * is read back from the memory cache, so it is null when the put was skipped.
	 */
	int setTileBitmap(TileKey k, Bitmap bmp, String title) {
		boolean isExist = false;
		int result = 0;
		for (int i = 0; i < this.diskTileKeys.size(); i++) {
			TileKey key2 = (TileKey) this.diskTileKeys.get(i);
			if (k.equals(key2)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			if(!offlineTag.equals("")||!CNMKVectorCharEngine.restricted){
				putBitmap(k, bmp);
				registerDiskTile(k);
			}
			TileEntry tE = (TileEntry) this.tileHolders.get(k);
			if (tE != null)
				tE.bitmap = (Bitmap) this.bitmapCache.get(k);
			result = 0;
		} else {
			result = 2;
		}

		return result;
	}

	/**
	 * Must be called before the other cache methods, because it sets cacheDir and buffer. On the
	 * first run it only creates the directory, so no keys are loaded.
	 */
	int initCache(String path) {
		this.buffer = manager.getMapMgr().mapModel.getBuffer();
		int resultTmp = 0;
		this.cacheDir = path;

		String dir = String.format("%s/%s/", new Object[]{this.cacheDir, "vectorChardatacache"});
		String file = String.format("%s/%s/%s", new Object[]{this.cacheDir, "vectorChardatacache", "vectorChardatatileaccess.info"});
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		} else {
			try {
				File indexFile = new File(file);
				if (indexFile.exists()) {
					FileInputStream fis = new FileInputStream(file);
					byte[] data = null;
					int length = fis.available();
					// Index files up to 131072 bytes are read into the shared buffer; only larger
					// ones get their own array.
					if (length > 131072) {
						data = new byte[fis.available()];
					}else{
						((Buffer) buffer).clear();
						data = buffer.array();
					}
					fis.read(data, 0, length);
					fis.close();
					loadKeys(data, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listing is reconciled even when the index file is missing or fails to read.
			String[] fileNames = dirFile.list();
			syncDiskFiles(fileNames);
		}

		return resultTmp;
	}

	int release() {
		return 0;
	}

	int reset() {
		return 0;
	}
	
	 /**
	  * Only the in-memory tables are cleared; the cache files and the index file on disk stay
	  * unchanged.
	  */
	 public void clearTraffic(){
			this.tileHolders.clear();
			this.diskTileKeys.clear();
			this.memoryTileKeys.clear();
			this.bitmapCache.clear();
	 }
}
