/*
 * Registers itself with the global location manager as soon as it is built. Each fix is turned
 * from degrees into E6 units scaled by CoordScale.LV, stored, and followed by a request to redraw
 * the map view. draw then projects the stored point and paints a filled dot, and nothing is drawn
 * before the first fix arrives.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.GpsStatus;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKAPImgr;
import vallavia.cenmapsdk.android.location.CNMKLocation;
import vallavia.cenmapsdk.android.location.ICNMKLocationListener;

/**
 * Draws the current location fix, as the SDK's location manager passes it on, as a dot on the
 * map.
 */
public class CNMKOverlayMyLocation extends CNMKOverlay implements ICNMKLocationListener {
    private final CNMKMapView mMapView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GeoPoint mMyLocation = null;

    public CNMKOverlayMyLocation(CNMKMapView mapView) {
        this.mMapView = mapView;
        mPaint.setColor(Color.rgb(30, 100, 230));
        // CNMKAPImgr must already exist; registration happens here even if the overlay is never
        // added to the map view.
        CNMKAPImgr.getMgr().getLocationManager().requestLocationUpdates(this);
    }

    public GeoPoint getMyLocation() {
        return mMyLocation;
    }

    /** Stops following the location fixes. */
    public void disableMyLocation() {
        CNMKAPImgr.getMgr().getLocationManager().removeUpdates(this);
    }

    @Override
    public void onLocationChanged(CNMKLocation location) {
        // Latitude goes first to the GeoPoint constructor; e.g. 39.9 degrees becomes 39900000
        // times CoordScale.LV, then is truncated to int.
        mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6 * CoordScale.LV),
                (int) (location.getLongitude() * 1E6 * CoordScale.LV));
        mMapView.invalidate();
    }

    @Override
    public void onGPSStatusChanged(GpsStatus gpsStatus) {
    }

    @Override
    public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
        if (mMyLocation != null) {
            Point p = mapView.getProjection().toPixels(mMyLocation, null);
            // The radius is 8 dp turned into pixels by the screen density, e.g. 16 px at density
            // 2.
            canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
        }
    }
}
