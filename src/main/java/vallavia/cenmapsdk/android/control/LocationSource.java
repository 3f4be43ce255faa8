/*
 * Builds a fixed 8 by 8 grid of LocationCell objects that all share one CNMKLocationMgr, so no
 * cell is null once construction ends.
 */
package vallavia.cenmapsdk.android.control;

/**
 * The 8x8 cells of one location-correction tile, each created up front for the readers to fill.
 */
class LocationSource {
    final CNMKLocationMgr locationMgr;
    LocationCell[][] cells = new LocationCell[8][8];

    LocationSource(CNMKLocationMgr locationMgr) {
        this.locationMgr = locationMgr;
        // Both loops run from 0 to 7 to match the array's fixed size, which makes 64 cells in all.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                cells[i][j] = new LocationCell(locationMgr);
            }
        }
    }
}
