/*
 * Keeps the label and DTM tile work in step with the current view. run() asks the label engine for
 * the tiles covering zoom, size and center, filling results. It queues a MapLoadTask for each
 * entry not yet in labelMap, then posts MSG_MAP_READY. syncTasks() then walks the engine's tiles,
 * reuses or creates a DtmTileTask per key, rebuilds vectorMap from them and queues each
 * undownloaded task once. stopped makes both calls return at once.
 */
package vallavia.cenmapsdk.android.control;

import android.util.Log;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class TileSyncTask implements Task {
	TileSyncTask(CNMKMapMgr mapMgr) {
		this.mapMgr = mapMgr;
		zoom = 0;
		width = 0;
		height = 0;
		centerX = 0;
		centerY = 0;
		center = null;
		results = null;
		stopped=false;
	}

	int syncTasks() {
		if (stopped)
			return 0;
		
		int rc;
		// results comes from the last run(), so syncTasks() expects run() to have been called
		// first.
		mapMgr.labelEngine.loadedTiles = results;
		HashMap map = new HashMap();
		for (rc = mapMgr.labelEngine.startIteration(); rc == 0; rc = mapMgr.labelEngine
				.nextTile()) {
			TileKey key = mapMgr.labelEngine.getCurrentKey();
			DtmTileTask dtmTask = (DtmTileTask) mapMgr.vectorMap.get(key);
			if (dtmTask == null) {
				dtmTask = new DtmTileTask(mapMgr);
				dtmTask.url = mapMgr.labelEngine.getCurrentFileName();
				dtmTask.setTileKey(key);
				if (mapMgr.labelEngine.hasBitmap()) {
					dtmTask.downloaded = true;
				}
			} else if (dtmTask.downloaded && dtmTask.tile != null
					&& !mapMgr.labelEngine.hasBitmap()) {
				// A tile stored after this query gathered its tiles is missing from them; it is put
				// back, as its task, marked downloaded, is not queued again.
				mapMgr.labelEngine.loadedTiles.put(key, dtmTask.tile);
			}
			map.put(key, dtmTask);
		}
		// Replacing vectorMap drops the tasks for keys no longer iterated.
		mapMgr.vectorMap = map;
		for (Object key  : mapMgr.vectorMap.keySet()) {
			DtmTileTask dtmTask = (DtmTileTask) mapMgr.vectorMap.get(key);
			if(dtmTask != null && dtmTask.downloaded == false)
			{
				// scheduled keeps a pending task from being queued twice.
				if(dtmTask.scheduled == false){
					dtmTask.scheduled = true;
					mapMgr.overlayRenderer.addTask(dtmTask);
				}
				else
				{
			        Log.e("MyDtmTileMsg","DtmDownloadActioning");
				}
			}
			
		}
		return 0;
	}

	@Override
	public int run() {
		if (stopped)
			return 0;
		results = new HashMap();
		ArrayList tiles = mapMgr.labelEngine.updateTiles(zoom, width, height,
				centerX, centerY, center, results);
		if (tiles != null && tiles.size() != 0) {
			for (int i = 0; i < tiles.size(); i++) {
				// Keying labelMap by cache entry key stops a region from being loaded twice.
				if (mapMgr.labelMap.get(((TileCacheEntry) tiles.get(i)).key) == null) {
					MapLoadTask mapLoadTask = new MapLoadTask(mapMgr);
					mapLoadTask.region = (TileCacheEntry) tiles.get(i);
					mapMgr.labelMap.put(((TileCacheEntry) tiles.get(i)).key,
							mapLoadTask);
					mapMgr.overlayRenderer.addTask(mapLoadTask);
				}
			}
		}
		// 发送地图绘制消息

		mapMgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);
		return 0;
	}

	final CNMKMapMgr mapMgr;
	int zoom, width, height, centerX, centerY;
	GeoPoint center;
	Map results;
	boolean stopped;
}
