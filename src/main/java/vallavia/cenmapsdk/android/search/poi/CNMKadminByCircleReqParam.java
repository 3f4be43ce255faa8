/*
 * Holds a circle-based administrative area query: a GeoCircle, a geometry format flag and a
 * language flag. setGeoCircle corrects the circle's radius before storing it. setGeometry and
 * setLanguage replace out-of-range values with 0 instead of keeping the previous value.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoCircle;

public class CNMKadminByCircleReqParam {

    /**
     * 搜索的圆圈GeoCircle-中心点和半径
     */
    private GeoCircle geoCircle;
    /**
     * 几何数据返回时的数据格式，取0或1，默认为0
     */
    private int geometry = 0;
    /**
     * 地址语言：
     * 0：中文
     * 默认为0
     */
    private int language = 0;

    public GeoCircle getGeoCircle() {
        return geoCircle;
    }

    public int getGeometry() {
        return geometry;
    }

    public int getLanguage() {
        return language;
    }

    public void setGeoCircle(GeoCircle geoCircle) {
        //如果半径不符合 按照默认值去
        int tmpRadius = geoCircle.getRadius();
        // Accepts 0 through 50000; 60000 or -1 is reset to 300 through the argument's own
        // setRadius, and a null circle throws NullPointerException.
        if (tmpRadius > 50000 || tmpRadius < 0) {
            geoCircle.setRadius(300);
        }
        this.geoCircle = geoCircle;
    }

    public void setGeometry(int geometry) {
        int tmpGeometry = geometry;
        // For example 2 or -1 is stored as 0.
        if (geometry > 1 || geometry < 0) {
            tmpGeometry = 0;
        }
        this.geometry = tmpGeometry;
    }

    public void setLanguage(int language) {
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }
}
