/*
 * Keeps a cached list of items copied out of the subclass by populate(). Drawing and tap handling
 * see only that cache, so items added after the last populate() stay invisible until it runs
 * again. Each item is drawn by moving the canvas to the item's screen pixel and drawing the one
 * shared marker, whose bounds are relative to that pixel.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import vallavia.cenmapsdk.android.GeoPoint;

import java.util.ArrayList;

/**
 * An overlay of marked points, each drawn with the marker at its point. A subclass hands out its
 * items through size() and createItem(i) and calls populate() after it changes them; a tap on a
 * marker goes to onTap(index).
 */
public abstract class CNMKItemizedOverlay<Item extends CNMKOverlayItem> extends CNMKOverlay {
    private final Drawable mDefaultMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();

    public CNMKItemizedOverlay(Drawable defaultMarker) {
        this.mDefaultMarker = defaultMarker;
    }

    /** Anchors the marker's bottom centre on the point; returns the same drawable. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        // Example: a 20x31 marker gets bounds (-10,-31,10,0), so after the translate in draw its
        // bottom centre lies on the item's point; w - w/2 keeps the full width when w is odd (w=21
        // gives -10..11).
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again from size() and createItem(i). */
    protected final void populate() {
        mItems.clear();
        // size() is called again on every pass, so it must not change while populate runs.
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    public Item getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
        for (Item item : mItems) {
            Point p = mapView.getProjection().toPixels(item.getPoint(), null);
            // save and restore undo the translate, so each marker is placed from the canvas's own
            // origin.
            canvas.save();
            canvas.translate(p.x, p.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** Hands the tap to onTap(index) of the top-most item whose marker holds the tapped point. */
    @Override
    public boolean onTap(GeoPoint point, CNMKMapView mapView) {
        CNMKMapView.Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        // Walks from the last item, which is drawn last and so lies on top, so overlapping markers
        // give the tap to the one that is visible.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Point p = projection.toPixels(mItems.get(i).getPoint(), null);
            // The offset is applied to a copy, so the shared marker's own bounds stay relative to
            // the point.
            Rect bounds = new Rect(mDefaultMarker.getBounds());
            bounds.offset(p.x, p.y);
            if (bounds.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
