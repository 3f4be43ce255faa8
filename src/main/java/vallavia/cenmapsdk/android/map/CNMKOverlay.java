/*
 * Base class with do-nothing defaults: draw paints nothing and onTap declines every tap, so a
 * subclass overrides only what it needs.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * Something drawn over the map, in the map view's overlay list: drawn in list order after the
 * tiles, and offered the taps on the map from the top-most down.
 */
public abstract class CNMKOverlay {

    public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
    }

    /** Returns true when the tap was taken, so no overlay below sees it. */
    public boolean onTap(GeoPoint point, CNMKMapView mapView) {
        return false;
    }
}
