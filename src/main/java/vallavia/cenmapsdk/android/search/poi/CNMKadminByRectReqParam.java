/*
 * Holds an administrative area query for a GeoRect, with a geometry format flag and a language
 * flag, both 0 by default. Only setLanguage checks its input, mapping values above 10 to 0; the
 * rectangle and geometry are stored unchanged.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoRect;

public class CNMKadminByRectReqParam {
    /**
     * 搜索的矩形范围
     */
    private GeoRect geoRect;

    public GeoRect getGeoRect() {
        return geoRect;
    }

    public int getGeometry() {
        return geometry;
    }

    public int getLanguage() {
        return language;
    }

    public void setGeoRect(GeoRect geoRect) {
        this.geoRect = geoRect;
    }

    public void setGeometry(int geometry) {
        // Any int is accepted, with no range check on the format flag.
        this.geometry = geometry;
    }

    public void setLanguage(int language) {
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }

    /**
     * 几何数据返回时的数据格式，默认为0
     */
    private int geometry;

    /**
     * 地址语言：
     * 0：中文
     * 默认中文
     */
    private int language = 0;
}
