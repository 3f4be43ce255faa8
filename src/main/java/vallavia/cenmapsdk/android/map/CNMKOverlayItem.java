/*
 * Immutable holder of a point, title and snippet; CNMKItemizedOverlay reads only the point, for
 * drawing and hit testing.
 */
package vallavia.cenmapsdk.android.map;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One marked point of a CNMKItemizedOverlay.
 */
public class CNMKOverlayItem {
    /**
     * A null point is accepted here, but drawing or tapping then fails in toPixels when it reads
     * the E6 values.
     */
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;

    public CNMKOverlayItem(GeoPoint point, String title, String snippet) {
        this.mPoint = point;
        this.mTitle = title;
        this.mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
