/*
 * Holds an administrative area query for a single GeoPoint, with a geometry format flag and a
 * language flag that both start at 0. Only setLanguage filters input, turning values above 10 into
 * 0; the point and geometry are stored as given.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

public class CNMKadminByPointReqParam {
    /**
     * 搜索的地点
     */
    private GeoPoint geoPoint;

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int getGeometry() {
        return geometry;
    }

    public int getLanguage() {
        return language;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setGeometry(int geometry) {
        // Unlike the circle variant, any int is stored here, including values other than 0 and 1.
        this.geometry = geometry;
    }

    public void setLanguage(int language) {
        if(language>10){
            language=0;
        }
        this.language = language;

    }

    /**
     * 几何数据返回时的数据格式，默认为0
     */
    private int geometry = 0;

    /**
     * 地址语言：
     * 0：中文
     * 默认为0
     */
    private int language = 0;
}
