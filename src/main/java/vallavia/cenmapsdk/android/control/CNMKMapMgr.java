/*
 * Holds the map's view state (center, zoom range, stage size, traffic and hot-point switches) and
 * turns each change into a refresh. Each setter updates the state, calls updateTiles to rebuild
 * the set of visible tile tasks and post the missing requests, then tells the listener. Results
 * come back through handleMessage, which saves the data, clears in-flight flags and triggers
 * redraws; render then paints the tasks held in tileMap in layers. Timers are kept by integer id:
 * id 1 drives the scroll animation and id 2 the periodic traffic refresh. init must run before the
 * other calls, and release runs stop before flushing every cache.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class CNMKMapMgr {

	static String defaultText = "";

	//地图边界
	public static int BOUND_MIN_LONGITUDE = 0;
	/**
	 * Compared directly with GeoPoint lat and lon in isInBounds; checking is off while any of the
	 * four is zero or below.
	 */
	public static int BOUND_MIN_LATITUDE = 0;
	public static int BOUND_MAX_LONGITUDE = 0;
	public static int BOUND_MAX_LATITUDE = 0;

	private static Paint paint = new Paint();

	/**
	 * May be null; every notification checks it first.
	 */
	ICNMapUpdateListener mapUpdateListener = null;

	/**
	 * Gates render, both coordinate conversions, setTraffic and setHotPoint; release clears it and
	 * init or enable sets it again.
	 */
	private boolean enabled = true;

	/**
	 * Gates setMapStageSize and setMapStageCenterPos, and makes start and stop each run only once
	 * until the other is called.
	 */
	private boolean started = false;

	private int mapStageW = 0;

	private int mapStageH = 0;

	/**
	 * -1 in both coordinates means no center has been set yet; the first setMapStageSize then
	 * places it at half the stage.
	 */
	int mapStageCenterX = -1;

	int mapStageCenterY = -1;

	private boolean traffic = false;

	private boolean hotPoint = false;

	private boolean pendingFlag = false;

	/**
	 * Changed in place by the setters; getMapCenter hands out this same object, so callers see
	 * later moves.
	 */
	GeoPoint mapCenter = new GeoPoint(39977770, 116466670);

	/**
	 * Kept within mMinScale..mMaxScale by the setters; init reads the range from mapModel.
	 */
	public int mCurScale = 0;

	public int mMaxScale = 0;

	public int mMinScale = 0;

	Bitmap landBitmap = null;

	/**
	 * Maps TileKey to TileLayerTask for the tiles in view; updateTiles replaces the whole map each
	 * time.
	 */
	private Map tileMap = new HashMap();

	/**
	 * timerMap and taskMap share their keys; scheduleTimer and cancelTimer add and remove both
	 * entries together.
	 */
	private Map timerMap = new HashMap();

	private Map taskMap = new HashMap();

	private MapMessageHandler updateCallback = new MapMessageHandler(this);

	CNMKAnnoteCoreEngine annoteEngine;

	CNMKVectorCharEngine vectorCharEngine;

	CNMKHotPointEngine hotPointEngine;

	MapTileCache mapModel;

	MsgManager overlayRenderer;

	DtmTileCache labelEngine;

	CNMKMapView mapView;

	MapScrollAnimator animator = null;

	/**
	 * Holds MapLoadTask entries keyed by region key; an entry is dropped when its result message
	 * arrives.
	 */
	Map labelMap = new HashMap();

	/**
	 * Holds DtmTileTask entries keyed by tile key; drawOverlays draws them and clearOverlays
	 * empties them.
	 */
	Map vectorMap = new HashMap();

	/**
	 * At most one TileSyncTask is current; updateQuery marks the previous one stopped before
	 * replacing it.
	 */
	TileSyncTask currentQuery = null;

	/**
	 * Called by render only while traffic is on. Tasks are drawn in HashMap key order, which is
	 * not fixed, and null entries are skipped.
	 */
	private void drawOverlays(Canvas canvas) {
		this.labelEngine.updateTileOffsets();
		Iterator iterator = this.vectorMap.keySet().iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			Object key = iterator.next();
			DtmTileTask dtmTask = (DtmTileTask) this.vectorMap
					.get(key);
			if (dtmTask != null)
				dtmTask.draw(canvas);
		}
	}

	/***
	 * 判断当前中心点是否超出范围
	 * 
	 * @param point
	 */
	private boolean isInBounds(GeoPoint point) {
		boolean inside = true;
		// Only runs when all four bounds are positive; otherwise every point counts as inside.
		// Example: latitude bounds 30000000..40000000 and lat 41000000 gives false.
		if (!(CNMKMapMgr.BOUND_MIN_LONGITUDE <= 0
				|| CNMKMapMgr.BOUND_MIN_LATITUDE <= 0
				|| CNMKMapMgr.BOUND_MAX_LONGITUDE <= 0 || CNMKMapMgr.BOUND_MAX_LATITUDE <= 0)) {
			if (point.lat < CNMKMapMgr.BOUND_MIN_LATITUDE
					|| point.lat > CNMKMapMgr.BOUND_MAX_LATITUDE
					|| point.lon < CNMKMapMgr.BOUND_MIN_LONGITUDE
					|| point.lon > CNMKMapMgr.BOUND_MAX_LONGITUDE)
				inside = false;
			// The toast needs a context, so without one the result is just returned. Callers keep
			// the old center on false but still refresh the tiles.
			if (inside == false && CNMKMapView.mContext != null) {
				Toast.makeText(CNMKMapView.mContext, "当前位置超出范围",
						Toast.LENGTH_SHORT).show();
			}
		}
		return inside;
	}

	/**
	 * Only builds the helpers; no cache is opened and the zoom range stays 0 until init runs.
	 */
	CNMKMapMgr(CNMKMapView mapView, CNMKManager mgr) {
		this.mapView = mapView;
		this.mapModel = new MapTileCache(mapView);
		this.overlayRenderer = new MsgManager(mapView);
		this.labelEngine = new DtmTileCache(mapView);
		this.annoteEngine = new CNMKAnnoteCoreEngine(mapView, mgr);
		this.hotPointEngine = new CNMKHotPointEngine(mapView, mgr);
		this.vectorCharEngine = new CNMKVectorCharEngine(mapView, mgr);
	}

	/**
	 * Replaces the traffic query. A running query is flagged stopped, the overlay tasks for the
	 * tiles now in view are cancelled, and a new TileSyncTask carrying a snapshot of mapModel's
	 * view is queued. Always returns 0.
	 */
	final int updateQuery() {
		if (this.currentQuery != null) {
			this.currentQuery.stopped = true;
			// The cancel list is computed from mapModel's current view, not from the view stored
			// in the old query.
			ArrayList visibleKeys = this.labelEngine.findTilesInView(
					this.mapModel.zoom, this.mapModel.viewWidth,
					this.mapModel.viewHeight, this.mapModel.viewCenterX,
					this.mapModel.viewCenterY,
					new GeoPoint(this.mapModel.center.lat,
							this.mapModel.center.lon));
			this.overlayRenderer.cancelTasks(visibleKeys);
			this.currentQuery = null;
		}
		this.currentQuery = new TileSyncTask(this);
		this.currentQuery.zoom = this.mapModel.zoom;
		this.currentQuery.width = this.mapModel.viewWidth;
		this.currentQuery.height = this.mapModel.viewHeight;
		this.currentQuery.centerX = this.mapModel.viewCenterX;
		this.currentQuery.centerY = this.mapModel.viewCenterY;
		// The center is copied into a new GeoPoint, so later moves of mapModel's center do not
		// change the queued query.
		this.currentQuery.center = new GeoPoint(this.mapModel.center.lat,
				this.mapModel.center.lon);
		this.overlayRenderer.addTask(this.currentQuery);
		return 0;
	}

	/***
	 * 清除底图以上覆盖物
	 */
	private void clearOverlays() {
		// Three passes, each followed by clearing its map: cancel the tile requests, remove the
		// label load tasks, then remove the vector tasks from overlayRenderer. Because tileMap is
		// emptied, the next updateTiles creates fresh tasks for every tile.
		Iterator iterator = this.tileMap.keySet().iterator();
		TileLayerTask tileTask;
		while (true) {
			if (!iterator.hasNext()) {
				this.tileMap.clear();
				iterator = this.labelMap.keySet().iterator();
				while (true) {
					if (!iterator.hasNext()) {
						this.labelMap.clear();
						iterator = this.vectorMap.keySet().iterator();
						while (true) {
							if (!iterator.hasNext()) {
								this.vectorMap.clear();
								return;
							}
							DtmTileTask dtmTask = (DtmTileTask) this.vectorMap
									.get(iterator.next());
							this.overlayRenderer.removeTask(dtmTask);
						}
					}
					MapLoadTask loadTask = (MapLoadTask) this.labelMap
							.get(iterator.next());
					this.overlayRenderer.removeTask(loadTask);
				}
			}
			Object key = iterator.next();
			tileTask = (TileLayerTask) this.tileMap.get(key);
			if (tileTask != null) {
				this.mapView.mMgr.getRequestHelper().cancel(
						tileTask);
			}
		}
	}

	/**
	 * Unlike clearOverlays this leaves tileMap alone. A vector task gets its scheduled flag reset
	 * only when overlayRenderer reports that it really removed it.
	 */
	private void clearTraffic() {
		Iterator iterator = this.labelMap.keySet().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				this.labelMap.clear();
				iterator = this.vectorMap.keySet().iterator();
				break;
			}
			MapLoadTask loadTask = (MapLoadTask) this.labelMap
					.get(iterator.next());
			this.overlayRenderer.removeTask(loadTask);
		}
		while (true) {
			if (!iterator.hasNext()) {
				this.vectorMap.clear();
				return;
			}
			DtmTileTask dtmTask = (DtmTileTask) this.vectorMap
					.get(iterator.next());
			if (this.overlayRenderer.removeTask(dtmTask))
				dtmTask.scheduled = false;
		}
	}

	/****
	 * 获取地图实际缩放比例
	 * 
	 * @param zoom
	 */
	public static int getFactScale(int zoom) {
		return MapTileCache.getScaleForZoom(zoom);
	}

	/***
	 * 设置地图请求地址
	 * 
	 * @param tileUrl
	 *            地图切片URL
	 * @param vectorUrl
	 *            矢量图请求URL
	 * @param annotationUrl
	 *            注记URL
	 * @param hotpointUrl
	 *            热点URL
	 */
	public static void setAPIURL(String tileUrl, String vectorUrl,
			String annotationUrl, String hotpointUrl) {
		// A null or empty argument leaves that setting as it was.
		if (vectorUrl != null && !vectorUrl.equals(""))
			DtmTileCache.setBasePath(vectorUrl);
		if (annotationUrl != null && !annotationUrl.equals(""))
			CNMKAnnoteCoreEngine.setBaseUrl(annotationUrl);
		if (hotpointUrl != null && !hotpointUrl.equals(""))
			CNMKHotPointEngine.setApiUrl(hotpointUrl);
	}

	/**
	 * stop runs first, so timers and pending requests end before each engine flushes its index to
	 * disk. Returns vectorCharEngine's result, and leaves the manager disabled until init.
	 */
	int release() {
		stop();
		this.mapModel.flushTileIndex();
		this.labelEngine.flushIndex();
		this.annoteEngine.saveAccess();
		this.hotPointEngine.flushDiskIndex();
		int result = this.vectorCharEngine.flushKeys();
		this.overlayRenderer.stop();
		this.enabled = false;
		this.started = false;
		return result;
	}

	/**
	 * Resets all view state, switches traffic and hot points on, and opens every cache under the
	 * manager's path. It sets started directly without calling start. The zoom starts at the
	 * midpoint of mapModel's range; for example min 3 and max 18 gives (3+18)/2 = 10 through
	 * integer division.
	 */
	int init(CNMKMapView mapView) {
		this.mapView = mapView;
		this.overlayRenderer.start();
		this.enabled = true;
		this.started = true;
		this.mapStageW = (this.mapStageH = 0);
		this.mapStageCenterX = (this.mapStageCenterY = -1);
		this.traffic = true;
		this.hotPoint = true;
		this.mapCenter.setLongitudeE6(116466670);
		this.mapCenter.setLatitudeE6(39977770);
		this.mCurScale = (this.mMaxScale = this.mMinScale = 0);
		this.mapModel.setCachePath(CNMKAPImgr.getMgr().getAbsolutePath());
		this.labelEngine.loadDtmData(CNMKAPImgr.getMgr().getAbsolutePath());
		this.annoteEngine.initCache(CNMKAPImgr.getMgr().getAbsolutePath());
		this.hotPointEngine.init(CNMKAPImgr.getMgr().getAbsolutePath());
		int result = this.vectorCharEngine.initCache(CNMKAPImgr.getMgr()
				.getAbsolutePath());
		this.mMinScale = this.mapModel.getMinZoom();
		this.mMaxScale = this.mapModel.getMaxZoom();
		this.mCurScale = (this.mMinScale + this.mMaxScale) / 2;
		this.landBitmap = CNMKCommon.loadBmpFromAsset(CNMKAPImgr.getMgr()
				.getContext(), "land.png");
		return result;
	}

	/**
	 * Returns false for ids of zero or below or with no timer. Otherwise it cancels both the Timer
	 * and its task and drops both entries.
	 */
	boolean cancelTimer(int id) {
		if (id <= 0
				|| this.timerMap.get(id) == null)
			return false;
		((Timer) this.timerMap.get(id)).cancel();
		((MessageTimerTask) this.taskMap.get(id))
				.cancel();
		this.timerMap.remove(id);
		this.taskMap.remove(id);
		return true;
	}

	/**
	 * Refuses non-positive ids and intervals, and any id already in use, so a second schedule is
	 * ignored until cancelTimer runs. Timer.schedule with a delay and a period first runs after
	 * one interval, then repeats every interval milliseconds; for example animateTo uses id 1
	 * every 30 ms.
	 */
	boolean scheduleTimer(int id, int interval, Object payload) {
		if (id <= 0 || interval <= 0
				|| this.timerMap.get(id) != null)
			return false;
		Timer timer = new Timer();
		MessageTimerTask task = new MessageTimerTask(this);
		task.handler = this.updateCallback;
		// The id becomes the message code, so the handler can tell the timers apart; arg carries
		// the interval.
		task.what = id;
		task.arg = interval;
		task.payload = payload;
		this.timerMap.put(id, timer);
		this.taskMap.put(id, task);
		timer.schedule(task, interval, interval);
		return true;
	}

	/**
	 * Dispatches on msg.what. It returns true for every MSG_MAP_READY message and false for the
	 * other codes.
	 */
	boolean handleMessage(Message msg) {
		if (msg.what != CNMKManager.MSG_TRAFFIC_UPDATE) {
			if (msg.what != CNMKManager.MSG_HOTPOINT_CLEARED) {
				// MSG_MAP_UPDATE only forwards to the listener.
				if (msg.what == CNMKManager.MSG_MAP_UPDATE) {
					if (this.mapUpdateListener == null)
						return false;
					this.mapUpdateListener.onMapUpdated();
					return false;
				} else if (msg.what == CNMKManager.MSG_MAP_READY) {
					TileLayerTask tileTask;
					if (msg.obj instanceof TileLayerTask) {
						// A result for a tile no longer in tileMap is dropped without saving.
						tileTask = (TileLayerTask) msg.obj;
						if (tileTask == null
								|| this.tileMap.get(tileTask.tileKey) == null)
							return true;
						// ready is cleared after saving, so the next updateTiles may request the
						// tile again if a layer is still missing. The listener is told only once
						// the tile has its map.
						tileTask.save();
						tileTask.ready = false;
						if (tileTask.hasMap != true
								|| this.mapUpdateListener == null)
							return true;
						this.mapUpdateListener.onMapUpdated();
						return true;
					} else if (msg.obj instanceof MapLoadTask) {
						MapLoadTask mapLoadTask = (MapLoadTask) msg.obj;
						if (mapLoadTask != null) {
							// Data is applied only when loaded, but the entry is removed either
							// way. With traffic on, a successful load then queues again every
							// vector task not already scheduled.
							if (mapLoadTask.loaded)
								this.labelEngine.applyTileData(
										mapLoadTask.region.key, mapLoadTask.data, null);
							this.labelMap.remove(mapLoadTask.region.key);
							if (mapLoadTask.loaded && this.traffic) {
								Iterator iterator = this.vectorMap
										.keySet().iterator();
								while (true) {
									if (!iterator.hasNext()) {
										return true;
									}
									DtmTileTask dtmTask = (DtmTileTask) this.vectorMap
											.get(iterator.next());
									if (dtmTask != null
											&& dtmTask.scheduled != true) {
										dtmTask.scheduled = true;
										this.overlayRenderer
												.addTask(dtmTask);
									}
								}
							}
						}
						return true;
					} else if (msg.obj instanceof DtmTileTask) {
						DtmTileTask dtmTask = (DtmTileTask) msg.obj;
						// A vector result whose key has left vectorMap is dropped, and its bitmap
						// is recycled so that memory is not held.
						if (dtmTask == null
								|| this.vectorMap.get(dtmTask.tileKey) == null) {
							if (dtmTask.tile == null)
								return true;
							if (dtmTask.tile.bitmap == null)
								return true;
							dtmTask.tile.bitmap.recycle();
							dtmTask.tile.bitmap = null;
							System.gc();
							return true;
						}
						// The tile is saved and scheduled is cleared, so a later label load may
						// queue it again.
						dtmTask.saveTile();
						dtmTask.scheduled = false;
						if (this.traffic != true
								|| dtmTask.downloaded != true
								|| this.mapUpdateListener == null)
							return true;
						this.mapUpdateListener.onMapUpdated();
						return true;
					} else if (msg.obj instanceof TileSyncTask) {
						((TileSyncTask) msg.obj).syncTasks();
						// After syncTasks on the arriving query, the listener is told even if that
						// query was stopped in the meantime.
						if (this.mapUpdateListener == null)
							return true;
						this.mapUpdateListener.onMapUpdated();
						return true;
					} else {
						return true;
					}
				}
			} else {
				// Hot points cleared: only hasHotPoint is reset on each tile, then flashMap
				// requests them again.
				Iterator iterator = this.tileMap.keySet().iterator();
				while (true) {
					if (!iterator.hasNext()) {
						flashMap();
						return false;
					}
					((TileLayerTask) this.tileMap.get(iterator.next()))
							.hasHotPoint = false;
				}
			}
		} else {
			// Traffic update: each tile has its traffic marked missing and its in-flight flag
			// cleared, so flashMap posts every tile again.
			Iterator iterator = this.tileMap.keySet().iterator();
			TileLayerTask tileTask;
			while (true) {
				if (!iterator.hasNext()) {
					flashMap();
					return false;
				}
				tileTask = (TileLayerTask) this.tileMap
						.get(iterator.next());
				tileTask.hasTraffic = false;
				tileTask.ready = false;
			}
		}
		return false;
	}

	/***
	 * 地图移动从当前中心点移动到指定点
	 * 
	 * @param point
	 */
	public void animateTo(GeoPoint point) {
		// A new target drops any running animation. If animator.start accepts the target, timer 1
		// steps it every 30 ms; otherwise setMapCenter jumps at once, and its stopAnimate clears
		// the animator that was just made.
		if (this.mapCenter.equals(point))
			return;
		stopAnimate();
		this.animator = new MapScrollAnimator(this);
		if (this.animator.start(point)) {
			scheduleTimer(1, 30, this.animator);
		} else {
			setMapCenter(point);
		}
	}

	/***
	 * 根据指定范围自动设置缩放级别
	 */
	public void autoZoomLevel(int topLat, int leftLon, int bottomLat, int rightLon) {
		// setZoom ignores out-of-range levels, so a computed zoom outside the range leaves the
		// zoom unchanged.
		int zoom = this.mapModel.calcZoomForBounds(topLat, leftLon, bottomLat, rightLon);
		setZoom(zoom);
	}

	/***
	 * 更新地图瓦片
	 */
	int updateTiles() {
		TileLayerTask task = null;
		long startTime = SystemClock.uptimeMillis();
		// When mapModel rejects the view, -1 is returned and tileMap is left untouched.
		if (this.mapModel.updateView(this.mapCenter.getLongitudeE6(),
				this.mapCenter.getLatitudeE6(), this.mCurScale) != 0)
			return -1;
		long stageTime = SystemClock.uptimeMillis() - startTime;
		startTime = SystemClock.uptimeMillis();
		this.annoteEngine.refreshTiles();
		this.hotPointEngine.refreshHotPoints();
		stageTime += SystemClock.uptimeMillis() - startTime;
		startTime = SystemClock.uptimeMillis();
		HashMap visibleTiles = new HashMap();
		// initIterator and advanceIterator return 0 while a current tile exists. The loop ends on
		// the first nonzero value, which becomes the method's result.
		int j = this.mapModel.initIterator();
		while (j == 0) {
			TileKey tileKey = this.mapModel.getCurrentTile();
			// Existing tasks are reused so their flags and in-flight state carry over; new tasks
			// take their layer flags from what the caches already hold.
			task = (TileLayerTask) this.tileMap.get(tileKey);
			if (task == null) {
				task = new TileLayerTask(this);
				task.tileUrl = this.mapModel
						.getCurrentTileUrl();
				task.setTileKey(tileKey);
				if (this.mapModel.isCurrentLoaded() == true)
					task.hasMap = true;
				if (this.annoteEngine.isTileReady(tileKey) == true)
					task.hasTraffic = true;
				if (this.hotPointEngine.hasBitmap(tileKey) == true)
					task.hasHotPoint = true;
			}
			visibleTiles.put(tileKey, task);
			j = this.mapModel.advanceIterator();
		}
		// 取消已不在可视范围内的瓦片请求
		Iterator iterator = this.tileMap.keySet().iterator();
		// Tasks that left the view have their pending requests cancelled before the map is
		// replaced.
		while (iterator.hasNext()) {
			task = (TileLayerTask) this.tileMap.get(iterator
					.next());
			if (task != null
					&& visibleTiles.get(task.tileKey) == null)
				this.mapView.mMgr.getRequestHelper().cancel(
						task);
		}
		this.tileMap = visibleTiles;
		iterator = this.tileMap.keySet().iterator();
		while (iterator.hasNext()) {
			task = (TileLayerTask) this.tileMap.get(iterator
					.next());
			// A tile is requested again while its map or traffic layer, or its hot points while
			// shown, are still missing. The ready flag marks a request already in flight, so a tile
			// is not queued twice; handleMessage clears the flag when the result arrives.
			if (task != null && ((task.hasMap != true) || (task.hasTraffic != true)
					|| (this.hotPoint && task.hasHotPoint != true))
					&& task.ready != true) {
				task.ready = true;
				this.mapView.mMgr.getRequestHelper().post(
						task);
			}
		}
		stageTime += SystemClock.uptimeMillis() - startTime;
		startTime = SystemClock.uptimeMillis();
		// The traffic query is restarted on every tile update while traffic is on.
		if (this.traffic)
			updateQuery();
		stageTime += SystemClock.uptimeMillis() - startTime;
		startTime = SystemClock.uptimeMillis();
		return j;
	}

	void enable() {
		this.enabled = true;
	}

	/**
	 * 地图坐标转化为屏幕坐标
	 * 
	 * @param x
	 *            地图横坐标
	 * @param y
	 *            地图纵坐标
	 * @return 屏幕坐标
	 */
	public Point convertMap2Scr(int x, int y) {
		// Returns null while disabled, so callers must handle null.
		if (enabled) {
			return this.mapModel.geoToPixel(x, y);
		}
		return null;
	}

	/**
	 * 屏幕坐标转化为地图坐标
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @return 坐标对象
	 */
	public GeoPoint convertScr2Map(int x, int y) {
		if (enabled) {
			return this.mapModel.pixelToGeoPoint(x, y);
		}
		return null;
	}

	/***
	 * 停止地图动画效果
	 */
	public void finishAnimate() {
		// Unlike stopAnimate, the animator's finish runs before it is dropped; both then cancel
		// timer 1.
		if (this.animator != null) {
			this.animator.finish();
			this.animator = null;
		}
		cancelTimer(1);
	}

	/***
	 * 刷新地图渲染
	 */
	public void flashMap() {
		// Rebuilds the tiles from the current state and notifies the listener; no state is
		// changed.
		updateTiles();
		if (this.mapUpdateListener == null)
			return;
		this.mapUpdateListener.onMapUpdated();
	}

	/***
	 * 获取地图中心点坐标
	 * 
	 * @return 地图中心点坐标对象
	 */
	public GeoPoint getMapCenter() {
		return this.mapCenter;
	}

	/***
	 * 获取地图中心点水平坐标
	 * 
	 * @return 地图中心点水平坐标
	 */
	public int getMapStageCenterX() {
		return this.mapStageCenterX;
	}

	/***
	 * 获取地图中心点垂直坐标
	 * 
	 * @return 地图中心点垂直坐标
	 */
	public int getMapStageCenterY() {
		return this.mapStageCenterY;
	}

	/***
	 * 获取地图显示区域高度
	 * 
	 * @return 高度
	 */
	public int getMapStageH() {
		return this.mapStageH;
	}

	/***
	 * 获取地图显示区域宽度
	 * 
	 * @return 宽度
	 */
	public int getMapStageW() {
		return this.mapStageW;
	}

	/***
	 * 获取地图当前缩放级别
	 * 
	 * @return 缩放级别
	 */
	public int getZoom() {
		return this.mCurScale;
	}

	/***
	 * 判断是否显示地图热点
	 * 
	 * @return 是否显示
	 */
	public boolean hasHotPoint() {
		return this.hotPoint;
	}

	/***
	 * 判断是否显示路况信息
	 * 
	 * @return 是否显示
	 */
	public boolean hasTraffic() {
		return this.traffic;
	}

	/***
	 * 判断是否正在执行地图动画
	 * 
	 * @return 是否正在执行
	 */
	public boolean isAnimate() {
		return this.animator != null;
	}

	/***
	 * 把地图移动到指定的屏幕坐标点
	 * 
	 * @param deltaX
	 *            水平坐标
	 * @param deltaY
	 *            垂直坐标
	 */
	public void moveMapCenter(int deltaX, int deltaY) {
		// The deltas are pixel offsets from the stage center. Example: center (240,400) and delta
		// (10,-20) converts the screen point (250,380). Out of bounds keeps the old center, but
		// the tiles are still refreshed and the listener told.
		if ((deltaX == 0) && (deltaY == 0))
			return;
		stopAnimate();
		GeoPoint point = convertScr2Map(this.mapStageCenterX + deltaX,
				this.mapStageCenterY + deltaY);
		if (isInBounds(point) == true) {
			this.mapCenter.setLatitudeE6(point.getLatitudeE6());
			this.mapCenter.setLongitudeE6(point.getLongitudeE6());
		}
		updateTiles();
		if (this.mapUpdateListener != null)
			this.mapUpdateListener.onMapUpdated();
	}

	/***
	 * 把中心点移动到屏幕坐标位置，并且设置缩放级别
	 * 
	 * @param deltaX
	 *            水平坐标
	 * @param deltaY
	 *            垂直坐标
	 * @param zoom
	 *            缩放级别
	 */
	public void moveMapCenterAndZoom(int deltaX, int deltaY, int zoom) {
		// Returns early only when nothing moves and the zoom is out of range. An out-of-range zoom
		// with a move is clamped instead; for example range 3..18 and zoom 20 gives 18. Unlike
		// setZoom, overlays are not cleared.
		if ((deltaX == 0) && (deltaY == 0) && ((zoom < this.mMinScale)
				|| (zoom > this.mMaxScale)))
			return;
		stopAnimate();
		if ((deltaX != 0) || (deltaY != 0)) {
			GeoPoint point = convertScr2Map(this.mapStageCenterX
					+ deltaX, this.mapStageCenterY + deltaY);
			if (isInBounds(point) == true) {
				this.mapCenter.setLatitudeE6(point.getLatitudeE6());
				this.mapCenter.setLongitudeE6(point.getLongitudeE6());
			}
		}
		if (zoom < this.mMinScale) {
			this.mCurScale = this.mMinScale;
		} else if (zoom > this.mMaxScale) {
			this.mCurScale = this.mMaxScale;
		} else {
			this.mCurScale = zoom;
		}
		updateTiles();
		if (this.mapUpdateListener != null)
			this.mapUpdateListener.onMapUpdated();
	}

	/****
	 * 重载地图瓦片
	 */
	public void reInitMap() {
		// Triggers no redraw; the next updateTiles creates new tasks for every tile.
		this.tileMap.clear();
		this.mapModel.clearAll();
	}

	/***
	 * 在画布上绘制地图
	 * 
	 * @param canvas
	 *            画布
	 */
	public void render(Canvas canvas) {

		// The first pass only checks whether any tile has map data. Without it, only the grey
		// background and the vector overlays are drawn. The layers are painted in order:
		// background, map, vector overlays, traffic, then hot points.
		if (this.enabled) {
			boolean hasMapData = false;

			Iterator iter = this.tileMap.keySet().iterator();
			while (true) {
				if (!iter.hasNext())
					break;
				Object key = iter.next();
				TileLayerTask task = (TileLayerTask) this.tileMap.get(key);
				if ((task == null) || (task.hasMap != true))
					continue;
				hasMapData = true;
				break;
			}

			canvas.drawRGB(226, 226, 226);
			if (hasMapData) {
				iter = this.tileMap.keySet().iterator();
				while (true) {
					if (!iter.hasNext())
						break;
					Object key = iter.next();
					TileLayerTask task = (TileLayerTask) this.tileMap
							.get(key);
					if (task != null)
						task.drawMap(canvas);
				}
			}
			if (hasTraffic()) {
				drawOverlays(canvas);
			}

			// 绘制注记
			if (hasMapData) {
				iter = this.tileMap.keySet().iterator();
				while (true) {
					if (!iter.hasNext())
						break;
					Object key = iter.next();
					TileLayerTask task = (TileLayerTask) this.tileMap
							.get(key);
					if (task != null)
						task.drawTraffic(canvas);
				}

			}

			// 绘制热点
			if (hasMapData) {
				iter = this.tileMap.keySet().iterator();
				while (true) {
					if (!iter.hasNext())
						break;
					Object key = iter.next();
					TileLayerTask task = (TileLayerTask) this.tileMap
							.get(key);
					if (task != null)
						task.drawHotPoint(canvas);
				}

			}

		}
	}

	/***
	 * 设置是否显示热点标注
	 * 
	 * @param b
	 *            是否显示
	 */
	public void setHotPoint(boolean b) {
		// Ignored while disabled; a repeated value causes no refresh.
		if (this.enabled) {
			boolean wasShown = this.hotPoint;
			this.hotPoint = b;
			// The hot points refresh on their own hourly timer; the tiles are gathered again so
			// that the layer shows or goes at once.
			if (wasShown != b) {
				flashMap();
			}
		}
	}

	/***
	 * 设置地图中心点
	 * 
	 * @param point
	 *            中心点坐标
	 */
	public void setMapCenter(GeoPoint point) {
		// Also runs when the point is equal but tileMap is empty, so the first call after init
		// fills the tiles. The area codes are fetched for the requested point even when it turns
		// out to be out of bounds.
		if ((this.mapCenter.equals(point) != true)
				|| (this.tileMap.size() == 0)) {
			stopAnimate();
			this.annoteEngine.codeFetcher.getCurAdcode(point);
			this.hotPointEngine.codeFetcher.getCurAdcode(point);
			if (isInBounds(point) == true) {
				this.mapCenter.setLatitudeE6(point.getLatitudeE6());
				this.mapCenter.setLongitudeE6(point.getLongitudeE6());
			}
			updateTiles();
			if (this.mapUpdateListener != null)
				this.mapUpdateListener.onMapUpdated();
		}
	}

	/***
	 * 设置地图中心点坐标
	 * 
	 * @param x
	 *            水平坐标
	 * @param y
	 *            垂直坐标
	 */
	public void setMapStageCenterPos(int x, int y) {
		// Only after start and on a real change; the stage size stays as it is.
		if ((this.started)
				&& ((mapStageCenterX != x) || (this.mapStageCenterY != y))) {
			this.mapStageCenterX = x;
			this.mapStageCenterY = y;
			this.mapModel.setViewport(this.mapStageW, this.mapStageH,
					this.mapStageCenterX, this.mapStageCenterY);
			updateTiles();
			if (this.mapUpdateListener != null)
				this.mapUpdateListener.onMapUpdated();
		}
	}

	/***
	 * 设置地图显示区域
	 * 
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 */
	public void setMapStageSize(int w, int h) {
		if (this.started && (w != this.mapStageW || h != this.mapStageH)) {
			stopAnimate();
			clearOverlays();
			// With no center set yet, the first sizing centers it; for example 480x800 gives
			// (240,400).
			if (mapStageCenterX == -1 && mapStageCenterY == -1) {
				this.mapStageCenterX = w / 2;
				this.mapStageCenterY = h / 2;
			} else if (this.mapStageW > 0 && this.mapStageH > 0) {
				// Later sizings keep the center at the same fraction of the stage. For example,
				// x=240 of width 480 becomes 400 at width 800. This needs the old width, so
				// mapStageW is assigned only afterwards. A center set before the first sizing
				// stays as it was set.
				this.mapStageCenterX = (int) ((double) this.mapStageCenterX
						/ this.mapStageW * w);
				this.mapStageCenterY = (int) ((double) this.mapStageCenterY
						/ this.mapStageH * h);
			}

			this.mapStageW = w;
			this.mapStageH = h;
			mapModel.setViewport(w, h, this.mapStageCenterX,
					this.mapStageCenterY);
			this.updateTiles();
			if (this.mapUpdateListener != null)
				this.mapUpdateListener.onMapUpdated();
		}

	}

	/***
	 * 设置地图更新监听对象
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setMapUpdateListener(ICNMapUpdateListener listener) {
		this.mapUpdateListener = listener;
	}

	/***
	 * 设置是否显示路况
	 * 
	 * @param b
	 *            是否显示
	 */
	public void setTraffic(boolean b) {
		// Ignored while disabled. Switching on queues a query and starts timer 2 every 300000 ms
		// (five minutes). Switching off cancels that timer and removes the traffic tasks.
		if (this.enabled) {
			boolean wasShown = this.traffic;
			this.traffic = b;
			if (wasShown != b) {
				if (b == true) {
					updateQuery();
					scheduleTimer(2, 300000, null);
				} else {
					cancelTimer(2);
					clearTraffic();
				}

				// The tiles are gathered again so that the traffic layer shows or goes at once.
				flashMap();
			}
		}
	}

	/***
	 * 设置地图缩放级别
	 * 
	 * @param zoom
	 *            级别
	 */
	public void setZoom(int zoom) {
		// Out-of-range or unchanged levels are ignored. Overlays are cleared before the tiles are
		// rebuilt at the new level.
		if (zoom < this.mMinScale || zoom > this.mMaxScale)
			return;
		if (this.mCurScale == zoom) {
			return;
		}
		stopAnimate();
		mCurScale = zoom;
		clearOverlays();
		updateTiles();
		if (this.mapUpdateListener == null)
			return;
		this.mapUpdateListener.onMapUpdated();

	}

	/***
	 * 开始执行地图渲染
	 */
	public int start() {
		// Does nothing if already started. It runs the hooks on overlayRenderer, mapModel and each
		// engine, then marks the manager started and returns vectorCharEngine's value.
		int result = 0;
		if (this.started)
			return 0;
		this.overlayRenderer.pause();
		this.mapModel.onStart();
		this.labelEngine.getStatus();
		this.annoteEngine.stopCache();
		this.hotPointEngine.resetState();
		result = this.vectorCharEngine.release();
		this.started = true;
		return result;
	}

	/***
	 * 停止执行地图渲染
	 */
	public int stop() {
		// Does nothing if not started. The animation and every timer are cancelled first, so no
		// timer keeps firing during teardown. Overlays are then cleared, each engine's hook runs,
		// and overlayRenderer's result is returned.
		if (!this.started)
			return 0;
		stopAnimate();
		Iterator iterator = this.timerMap.keySet().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				this.timerMap.clear();
				iterator = this.taskMap.keySet().iterator();
				while (true) {
					if (!iterator.hasNext()) {
						this.taskMap.clear();
						clearOverlays();
						this.mapModel.onPause();
						this.labelEngine.getProgress();
						this.annoteEngine.startCache();
						this.hotPointEngine.release();
						this.vectorCharEngine.reset();
						int result = this.overlayRenderer.resume();
						this.started = false;
						return result;
					}
					Object id = iterator.next();
					((MessageTimerTask) this.taskMap.get(id))
							.cancel();
				}
			}
			Object id = iterator.next();
			((Timer) this.timerMap.get(id)).cancel();
		}

	}

	/***
	 * 停止执行地图动画
	 */
	public void stopAnimate() {
		// Drops the animator without calling its finish; see finishAnimate.
		this.animator = null;
		cancelTimer(1);
	}

	/****
	 * 根据经纬度跨度设置缩放级别
	 * 
	 * @param spanX
	 *            经度跨度
	 * @param spanY
	 *            纬度跨度
	 */
	public void zoomToSpan(int spanX, int spanY) {
		// As in autoZoomLevel, a computed level outside the range is ignored by setZoom.
		int zoomVal = this.mapModel.calcZoomForRegion(spanX, spanY);
		setZoom(zoomVal);

	}

}
