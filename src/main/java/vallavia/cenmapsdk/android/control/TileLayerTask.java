/*
 * Fetches the layers of one map tile on a worker and paints them later. run() downloads the base
 * map, then the traffic and hot-point layers when the manager has them enabled, then an extra tile
 * from the hot-point engine. Each decoded bitmap is optionally scaled by CoordScale.LV and
 * flagged. save() passes flagged bitmaps to their engines, and the draw methods paint from those
 * engines' caches at each entry's pixel offset. tileKey and tileUrl must be set before run().
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import vallavia.cenmapsdk.android.CoordScale;

import java.text.SimpleDateFormat;
import java.util.Date;

class TileLayerTask implements Task {

	public TileLayerTask(CNMKMapMgr mapMgr) {
		this.mapMgr = mapMgr;
		this.tileKey = null;
		this.hasMap = false;
		this.hasTraffic = false;
		this.hasHotPoint = false;
		this.hasExtra = false;
		this.ready = false;
		this.trafficBitmap = null;
		this.hotPointBitmap = null;

		// The land bitmap is the default, so drawMap() has something to paint before or without a
		// downloaded base tile.
		this.mapBitmap = mapMgr.landBitmap;
	}

	private int downloadTraffic() {

		// The has flags make each layer fetch only once per task, even if run() repeats.
		if (this.hasTraffic) {
			return 0;
		}

		String url = this.mapMgr.annoteEngine.tileUrl(tileKey);
		HttpSession session = new HttpSession();
		boolean done;
		done = session.open(url); 

		if (done) {
			int count = 0;
			done = false;
			// Makes up to four connect attempts of 3000 ms each and stops at the first success.
			while (count <= 3) {
				if (done) {
					break;
				} else {
					done = session.connect(3000);
				}
				count++;
			}
		}

		if (done) {

			session.readResponse();

			byte[] bytes = session.getBytes();
			int len = session.getLength();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			// Shared by all layers, so save() stores every layer with whichever timestamp was
			// written last.
			this.timestamp = sdf.format(date);

			trafficBitmap = this.mapMgr.annoteEngine.decodeTile(tileKey, bytes, len, timestamp);
			if (trafficBitmap != null) {
				//here for缩放
				if (CoordScale.LV_flag == true ) {
					Matrix matrix = new Matrix();
					// createBitmap crops the top-left 256 by 256 pixels and scales them, so LV 2
					// yields a 512 by 512 bitmap. The decoded tile must be at least 256 pixels on
					// each side.
					matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
					trafficBitmap = Bitmap.createBitmap(
							trafficBitmap,
							0, 
							0, 
							256, 
							256, 
							matrix, 
							true);
				}
				this.hasTraffic = true;
			}
		}
		session.disconnect();
		if (!this.hasTraffic) {
			Log.e("cenmapapi", "TileMapDownloadFailed=" + this.tileUrl);
		}

		// 发送绘制地图消息
		mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);

		return 0;
	}

	private int downloadHotPoint() {
		
		if (this.hasHotPoint) {
			return 0;
		}

		String url = this.mapMgr.hotPointEngine.buildRequestUrl(tileKey);
		// A URL without http skips the layer and posts no ready message.
		if(url.indexOf("http") == -1){
			return 0;
		}
		HttpSession session = new HttpSession();
		boolean done;
		done = session.open(url);

		if (done) {
			done = false;
			int count = 0;
			while (count <= 3) {
				if (done) {
					break;
				} else {
					done = session.connect(3000);
				}
				count++;
			}
		}

		if (done) {

			session.readResponse();

			byte[] bytes = session.getBytes();
			int len = session.getLength();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			this.timestamp = sdf.format(date);

			hotPointBitmap = this.mapMgr.hotPointEngine.decodeTile(tileKey, bytes, len, timestamp);
			if (hotPointBitmap != null) {
				//here for缩放
				if (CoordScale.LV_flag == true ) {
					Matrix matrix = new Matrix();
					matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
					hotPointBitmap = Bitmap.createBitmap(
							hotPointBitmap,
							0, 
							0, 
							256, 
							256, 
							matrix, 
							true);
					
				}
				this.hasHotPoint = true;

			}
		}
		session.disconnect();
		if (!this.hasHotPoint) {
			Log.e("cenmapapi", "TileMapDownloadFailed=" + this.tileUrl);
		}

		// 发送绘制地图消息
		mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);

		return 0;
	}
	
	private int downloadExtra() {
		
		int ret = -1;
		if (this.hasExtra) {
			return 0;
		}

		String url = this.mapMgr.hotPointEngine.tileFileName(tileKey);
		// Returns -1 when the name is not an http URL and 0 when a fetch was attempted.
		if(url.indexOf("http")!=-1){
			HttpSession session = new HttpSession();
			boolean done;
			ret = 0;
			done = session.open(url);

			if (done) {
				done = false;
				int count = 0;
				while (count <= 3) {
					if (done) {
						break;
					} else {
						done = session.connect(3000);
					}
					count++;
				}
			}
	
			if (done) {
	
				session.readResponse();
	
				byte[] bytes = session.getBytes();
				int len = session.getLength();
	
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				this.timestamp = sdf.format(date);
	
				// The result lands in hotPointBitmap and hasHotPoint, the same fields
				// downloadHotPoint() fills. A success here therefore replaces a hot-point tile
				// fetched earlier in the same run and is saved through hotPointEngine.
				hotPointBitmap = this.mapMgr.hotPointEngine.decodeTile(tileKey, bytes, len, timestamp);
				if (hotPointBitmap != null) {
					//here for缩放
					if (CoordScale.LV_flag == true ) {
						Matrix matrix = new Matrix();
						matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
						hotPointBitmap = Bitmap.createBitmap(
								hotPointBitmap,
								0, 
								0, 
								256, 
								256, 
								matrix, 
								true);
						
					}
					this.hasHotPoint = true;
	
				}
			}
			session.disconnect();
			if (!this.hasHotPoint) {
				Log.e("cenmapapi", "TileMapDownloadFailed=" + this.tileUrl);
			}
	
			// 发送绘制地图消息
			mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);
		}

		return ret;
	}

	private int downloadMap() {

		if (this.hasMap) {
			return 0;
		}

		HttpSession session = new HttpSession();

		boolean done = false;
		
		// A tileUrl without http fetches nothing and leaves hasMap false; a null tileUrl throws
		// here.
		if (tileUrl.indexOf("http") != -1) {
			
			done = session.open(this.tileUrl);
			
			if (done) {
				int count = 0;
				done = false;
				while (count <= 3) {
					if (done) {
						break;
					} else {
						done = session.connect(3000);
					}
					count++;
				}
			}

			if (done) {

				session.readResponse();

				byte[] bytes = session.getBytes();
				int len = session.getLength();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				this.timestamp = sdf.format(date);

				mapBitmap = this.mapMgr.mapModel.decodeAndSaveTile(tileKey, bytes, len, timestamp);
				
				if (mapBitmap != null) {
					//here for缩放
					if (CoordScale.LV_flag == true ) {
						Matrix matrix = new Matrix();
						matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
						mapBitmap = Bitmap.createBitmap(
								mapBitmap,
								0, 
								0, 
								256, 
								256, 
								matrix, 
								true);
					}

					
					
					this.hasMap = true;
				}
				else{
					// On a failed decode, the scaled land bitmap becomes the fallback that
					// drawMap() paints. hasMap stays false, so save() does not store it.
					if (CoordScale.LV_flag == true ) {
						Matrix matrix = new Matrix();
						matrix.postScale((float)CoordScale.LV, (float)CoordScale.LV);
						mapBitmap = Bitmap.createBitmap(
								this.mapMgr.landBitmap, 
								0, 
								0, 
								256, 
								256, 
								matrix, 
								true);
								
					}
				}
			}
			session.disconnect();

			if (!this.hasMap) {
				Log.e("cenmapapi", "TileMapDownloadFailed=" + this.tileUrl);
			}

		}

		return 0;
	}

	public void save() {
		// Only layers flagged during run() are passed to their engines.
		if (this.hasMap) {
			this.mapMgr.mapModel.addTile(this.tileKey, mapBitmap, timestamp);
		}

		if (this.hasTraffic) {
			this.mapMgr.annoteEngine.putTile(tileKey, trafficBitmap, timestamp);
		}

		if (this.hasHotPoint) {
			this.mapMgr.hotPointEngine.storeTile(tileKey, hotPointBitmap, timestamp);
		}
		if (this.hasExtra) {
			this.mapMgr.vectorCharEngine.setTileBitmap(tileKey, hotPointBitmap, timestamp);
		}
	}

	public void drawMap(Canvas canvas) {
		TileEntry mapTile = this.mapMgr.mapModel.getTileEntry(tileKey);
		// A cached bitmap is drawn first if present. Otherwise mapBitmap (downloaded, land or
		// scaled land) is drawn at the cache entry's offset, and nothing is drawn without an
		// entry.
		if (mapTile != null && mapTile.bitmap != null) {
			canvas.drawBitmap(mapTile.bitmap, mapTile.pixelOffset.x,
					mapTile.pixelOffset.y, null);
		}
		else{
			if(mapTile != null && this.mapBitmap != null){
				// 应该显示缺省的地图
				canvas.drawBitmap(this.mapBitmap, mapTile.pixelOffset.x,
						mapTile.pixelOffset.y, null);
			}
		}
	}

	public void setTileKey(TileKey tileKey) {
		this.tileKey = tileKey;
	}

	public void drawTraffic(Canvas canvas) {
		// Traffic is drawn from the annotation engine's pending entry for the key.
		TileEntry trafficTile = this.mapMgr.annoteEngine.getPending(tileKey);
		if (trafficTile != null && trafficTile.bitmap != null) {
			canvas.drawBitmap(trafficTile.bitmap, trafficTile.pixelOffset.x,
					trafficTile.pixelOffset.y, null);

		}
	}
	
	public void drawHotPoint(Canvas canvas) {
		TileEntry hotPointTile = this.mapMgr.hotPointEngine.getHotPointTile(tileKey);
		if (hotPointTile != null && hotPointTile.bitmap != null) {
			canvas.drawBitmap(hotPointTile.bitmap, hotPointTile.pixelOffset.x,
					hotPointTile.pixelOffset.y, null);
		}
	}

	@Override
	public int run() {
		// The base map goes first, then the optional layers. downloadMap() posts no message
		// itself, so the final message below also covers it.
		downloadMap();
		if (mapMgr.hasTraffic()) {
			downloadTraffic();
		}

		if (mapMgr.hasHotPoint()) {
			downloadHotPoint();
		}
		
		downloadExtra();
		

		// 发送地图绘制消息
		mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);
		return 0;
	}

	final CNMKMapMgr mapMgr;
	TileKey tileKey;
	String tileUrl;
	String timestamp;

	boolean hasMap, hasTraffic, hasHotPoint, hasExtra;

	Bitmap mapBitmap;
	Bitmap trafficBitmap;
	Bitmap hotPointBitmap;

	boolean ready;

}
