/*
 * Holds a raw list of points and an int type; the list starts empty, so points can be added
 * straight to getPt's result, and type starts at 0.
 */
package vallavia.cenmapsdk.android.search.poi;

import java.util.ArrayList;

/**
 * The points (GeoPoints) to offset; type 0 or 1 picks the direction.
 */
public class CNMKEncryptionReqParam {
    private ArrayList pt = new ArrayList();
    private int type;

    public ArrayList getPt() {
        return pt;
    }

    public void setPt(ArrayList pt) {
        this.pt = pt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
