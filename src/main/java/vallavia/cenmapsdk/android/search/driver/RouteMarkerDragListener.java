/*
 * Lets the user drag a route marker and writes the new map position into its plan node while the
 * finger moves. On touch down it records the touch offset and brings the icon to the front. On
 * each move it lays the view out at the finger position minus that offset and converts the icon's
 * bottom-centre pixel to a map coordinate.
 */
package vallavia.cenmapsdk.android.search.driver;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import vallavia.cenmapsdk.android.GeoPoint;

class RouteMarkerDragListener implements View.OnTouchListener {
	final CNMKRouteMarkerPoint owner;
	private final AbsoluteLayout absoluteLayout;
	private final Drawable drawable;
	private final ImageView imageView;
	int[] touchOffset;

	RouteMarkerDragListener(CNMKRouteMarkerPoint owner,
			AbsoluteLayout absoluteLayout, Drawable drawable,
			ImageView imageView) {
		this.owner = owner;
		this.absoluteLayout = absoluteLayout;
		this.drawable = drawable;
		this.imageView = imageView;
		touchOffset = new int[2];
	}

	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Remember where the motion event started
			touchOffset[0] = (int) event.getX();
			touchOffset[1] = y - v.getTop();

			// 最上层显示
			absoluteLayout.bringChildToFront(v);
			v.postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			int newX = x - touchOffset[0];
			int newY = y - touchOffset[1];
			// Set the touch position, minus the starting offset, as the view's position
			v.layout(newX, newY, newX + v.getWidth(), newY + v.getHeight());
			// 计算实时地理坐标
			GeoPoint point = owner.mapView.mMgr.getMapMgr().convertScr2Map(
					newX + drawable.getIntrinsicWidth() / 2, newY+ drawable.getIntrinsicHeight());
			GeoPoint pos = ((CNMKPlanNode) (owner.planNodes.get(imageView.getId())))
					.getPos();
			// update the node's position
			pos.lon = point.lon;
			pos.lat = point.lat;
			
			v.postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling, including
		// the click listener, still runs.
		return false;
	}
}
