/*
 * Callback with no arguments; CNMKMapView implements it to lay out and redraw itself.
 */
package vallavia.cenmapsdk.android.control;

/**
 * Told when the map has something new to draw.
 */
public interface ICNMapUpdateListener {
    void onMapUpdated();
}
