/*
 * Plain record of a point count and a Point array, holding the DtmTileCache given at construction;
 * it has no logic.
 */
package vallavia.cenmapsdk.android.control;

import android.graphics.Point;

/**
 * One polyline of a vector traffic tile, in the tile's pixels.
 */
class Polyline {
    final DtmTileCache cache;
    short pointCount;
    Point[] points;

    Polyline(DtmTileCache cache) {
        this.cache = cache;
    }
}
