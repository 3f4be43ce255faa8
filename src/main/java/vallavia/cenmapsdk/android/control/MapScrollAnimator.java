/*
 * Moves the map center smoothly toward a target point. start() converts the target to screen
 * pixels and sets a fixed-speed velocity. On each timer tick, step() advances the stage center by
 * velocity times elapsed seconds, converts that back to a map point and applies it as the new
 * center. The run ends in two cases: both axes pass the target, or the remaining distance stops
 * shrinking. Either way finish() snaps the center to the target and timer 1 is cancelled.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Point;
import android.os.SystemClock;

import vallavia.cenmapsdk.android.GeoPoint;

class MapScrollAnimator {

	MapScrollAnimator(CNMKMapMgr mapMgr) {
		this.mapMgr = mapMgr;
		speed = 400.0f;
		maxDuration = 5000;
		lastTime = 0;
		lastDistSq = 0;
	}

	public boolean step() {
		long curTime = SystemClock.uptimeMillis();
		// Elapsed seconds since the last tick; for example, 50 ms at velocityX 240 moves the probe
		// point 12 pixels right.
		float time = (curTime - lastTime) / 1000.0f;
		int x = (int) (mapMgr.mapStageCenterX + velocityX * time);
		int y = (int) (mapMgr.mapStageCenterY + velocityY * time);
		
		GeoPoint geoPoint = mapMgr.convertScr2Map(x, y);

		lastTime = curTime;
		int cdx = target.getLongitudeE6() - geoPoint.getLongitudeE6();
		// The two axes take their differences in opposite orders. A product with the velocity at
		// or below zero means that axis has reached or passed the target, and the branch below
		// then clamps that axis to the target.
		int cdy = geoPoint.getLatitudeE6() - target.getLatitudeE6();
		// check if overshoot
		if (cdx * velocityX <= 0 && cdy * velocityY <= 0) {
			finish();
			this.mapMgr.cancelTimer(1);
		} else {
			if (cdx * velocityX <= 0) {
				geoPoint.setLongitudeE6(target.getLongitudeE6());
			}
			if (cdy * velocityY <= 0) {
				geoPoint.setLatitudeE6(target.getLatitudeE6());
			}
			mapMgr.mapCenter.setLatitudeE6(geoPoint.getLatitudeE6());
			mapMgr.mapCenter.setLongitudeE6(geoPoint.getLongitudeE6());
			mapMgr.updateTiles();
			if (mapMgr.mapUpdateListener != null) {
				mapMgr.mapUpdateListener.onMapUpdated();
			}
		}

		// check if converged
		long cddx = target.lon - mapMgr.mapModel.center.lon;
		long cddy = target.lat - mapMgr.mapModel.center.lat;
		long distSq = cddx * cddx + cddy * cddy;
		// The distance is squared in model units; a value no smaller than the previous tick's ends
		// the run.
		if (lastDistSq <= distSq) {
			lastDistSq = 0;
			finish();
			mapMgr.cancelTimer(1);
		} else {
			lastDistSq = distSq;
		}

		return true;
	}

	/**
	 * Returns false without moving when the target is more than 3200 screen pixels away, or on
	 * the stage center itself. Example: dx=300, dy=400 gives dist=500 and velocity (240, 320) at
	 * speed 400.
	 */
	public boolean start(GeoPoint point) {
		target = point;

		Point pixel = mapMgr.convertMap2Scr(
				target.getLongitudeE6(),
				target.getLatitudeE6());
		int dx = pixel.x - mapMgr.mapStageCenterX;
		int dy = pixel.y - mapMgr.mapStageCenterY;

		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist > 3200 || dist == 0) {
			return false;
		}

		velocityX = (float) (speed * dx / dist);
		velocityY = (float) (speed * dy / dist);

		double dt1 = ((double) dx / velocityX) * 1000;
		double dt2 = ((double) dy / velocityY) * 1000;
		double duration = dt1 > dt2 ? dt1 : dt2;
		if (duration > maxDuration) {
			velocityX = dx / (maxDuration / 1000);
			velocityY = dy / (maxDuration / 1000);
		}

		lastTime = SystemClock.uptimeMillis();
		long cdx = target.lon - mapMgr.mapModel.center.lon;
		long cdy = target.lat - mapMgr.mapModel.center.lat;
		lastDistSq = (cdx * cdx + cdy * cdy);
		return true;
	}

	public void finish() {
		mapMgr.setMapCenter(target);
	}

	final CNMKMapMgr mapMgr;
	float speed;
	int maxDuration;
	/**
	 * velocityY is positive toward the bottom of the screen, as dy is the screen y minus centerY.
	 */
	private float velocityX, velocityY;
	private long lastTime, lastDistSq;
	private GeoPoint target;
}
