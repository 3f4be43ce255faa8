/*
 * Holds a reverse geocoding request: a GeoPoint, a request type defaulting to 0, a search radius
 * and a language flag. setRadius keeps the previous radius for values outside 1..4999999, and
 * setLanguage maps values above 10 to 0. The point and type are stored unchecked.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 反地址编码类（点到附近地址信息的检索）
 */
public class CNMKReverseGeocodingReqParam {
    /**
     * 地址坐标点GeoPoint
     */
    private GeoPoint geoPoint;
    /**
     * 地理编码请求类型，默认为0
     */
    private int searchType = 0;
    /**
     * 查询半径，默认为300
     */
    private int radius = 300;
    /**
     * 地址语言：0：中文
     */
    private int language = 0;

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int getLanguage() {
        return language;
    }

    public int getRadius() {
        return radius;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setLanguage(int language) {
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }

    public void setRadius(int radius) {
        int tmp = radius;
        //超出范围时保留原值
        if (radius <= 0 || radius >= 5000000) {
            tmp = this.radius;
        }
        this.radius = tmp;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }
}
