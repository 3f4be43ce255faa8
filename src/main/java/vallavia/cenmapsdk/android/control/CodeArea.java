/*
 * Holds one area code with the two corner points of its box, tied to the
 * CNMKAnnoteCoreEngine.GetCode given to its constructor.
 */
package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * One area code with its bounding box, as parsed from the code area data.
 */
class CodeArea {
    final CNMKAnnoteCoreEngine.GetCode owner;
    int adcode;
    GeoPoint minPoint;
    GeoPoint maxPoint;

    CodeArea(CNMKAnnoteCoreEngine.GetCode owner) {
        this.owner = owner;
    }
}
