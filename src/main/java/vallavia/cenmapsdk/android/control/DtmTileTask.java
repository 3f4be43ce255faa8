/*
 * Fetches one DTM tile for a tile key and hands it to the label engine. run() either refreshes a
 * tile the engine already holds or downloads it from url, and in both cases posts MSG_MAP_READY
 * with this task. saveTile() later puts a stored tile into the engine, and draw() paints whatever
 * the engine holds for the key. url and tileKey must therefore be set before run().
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Canvas;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

class DtmTileTask implements Task {

	public DtmTileTask(CNMKMapMgr mapMgr) {
		this.mapMgr = mapMgr;
		this.tileKey = null;
        this.downloaded = false;
		this.url = null;
		this.scheduled = false;
		this.tile = null;
	}
	
    private int download() {

        // Cleared first so that a failed attempt leaves the task not downloaded, and saveTile()
        // then skips it.
        downloaded = false;
    	
		HttpSession session = new HttpSession();

		boolean done = session.open(this.url); // 连接服务
		if (done) {
			done = session.connect(5000); // 连接地图
		}
		if (done) {

			session.readResponse();

			byte[] bytes = session.getBytes();
			int len = session.getLength();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String cacheTime = sdf.format(date);

			// storeTile gets the bytes together with a timestamp formatted from the current time;
			// a null return leaves downloaded false.
			tile = this.mapMgr.labelEngine.storeTile(tileKey, bytes, len, cacheTime);

			if (tile != null) {
				downloaded = true;
			}
		}
		session.disconnect(); // 释放连接

		if (!downloaded) {
            Log.e("MyDtmTileMsg", "TileDtmDownloadFailed=" + this.url);
		}

		// 发送绘制地图消息
		mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);


		return 0;
	}

	private void drawTile(Canvas canvas) {
		MapTileCell tile = this.mapMgr.labelEngine.getTile(tileKey);
		// Nothing is drawn until the engine holds a tile with both a bitmap and an origin.
		if (tile != null && tile.bitmap != null) {
			if (tile.origin != null) {
				canvas.drawBitmap(tile.bitmap, tile.origin.x,
						tile.origin.y, null);
			}
		}
	}
	
	public void saveTile() {
		if (downloaded && tile != null) {
			this.mapMgr.labelEngine.putTile(tileKey, tile);
		}
	}

	public void draw(Canvas canvas) {
		drawTile(canvas);
	}
	
	public void setTileKey(TileKey tileKey){
		this.tileKey= tileKey;
	}

	@Override
	public int run(){
		if (this.mapMgr.labelEngine.getTile(tileKey) == null) {
			download();
		} else {
			this.mapMgr.labelEngine.refreshTile(tileKey);
			this.downloaded = true;

			// 发送绘制地图消息
			mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);
		}
		return 0;
	}

	final CNMKMapMgr mapMgr;
	TileKey tileKey;
	String url;
	boolean downloaded, scheduled;
	MapTileCell tile;
}
