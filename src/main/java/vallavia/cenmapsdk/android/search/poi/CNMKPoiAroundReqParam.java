/*
 * Collects a nearby search request around a GeoPoint, with a search type, radius, result count and
 * language. The radius and type setters keep the previous value when the input is out of range or
 * empty, and setLanguage maps values above 10 to 0. The point and count are stored without checks.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * 周边检索条件类
 */

public class CNMKPoiAroundReqParam {
    /**
     * 中心点坐标类
     */
    private GeoPoint geoPoint;

    /**
     * 搜索类型，默认为poi
     */
    private String searchType = "poi";

    /**
     * 查询半径，默认为1000
     */
    private int radius = 1000;

    /**
     * 查询地结果数量限制
     */
    private int count = 5;

    /**
     * 地址语言：0：中文
     */
    private int language = 0;

    public int getCount() {
        return count;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int getLanguage() {
        return language;
    }

    public int getRadius() {
        return radius;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setCount(int count) {
        this.count = count;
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
        if (radius < 0 || radius >= 50000) {
            tmp = this.radius;
        }
        this.radius = tmp;
    }

    public void setSearchType(String searchType) {
        String tmp = searchType;
        //为空时保留原值
        if (searchType == null || searchType.equals("")) {
            tmp = this.searchType;
        }
        this.searchType = tmp;
    }
}
