/*
 * Holds the parameters of a POI search inside a GeoRect: admin code, keyword, search type,
 * category id list, paging and language. Only three setters check input. setAdcode needs a value
 * parsing to 100000..999998, setCategory copies ids from 10000 to 999998 into a new list, and
 * setSearchtype ignores null or empty strings. The keyword, rectangle, paging and language are
 * stored as given, and category stays null until set.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoRect;

import java.util.ArrayList;

/**
 * 注释： 矩形范围内的检索 参数类
 */

public class CNMKPoiRectReqParam {
    /**
     * 行政区域代码（六位adcode）
     */
    private String adcode = "";
    /**
     * 检索关键字
     */
    private String key = "";
    /**
     * 搜索类型
     * 默认为all
     */
    private String searchtype = "all";
    /**
     * 分类id列表
     */
    private ArrayList category = null;
    /**
     * 当前页数，默认为1
     */
    private int pageNumber = 1;

    /**
     * 每页结果数量，默认为10
     */
    private int pageCount = 10;
    /**
     * 语言 0为中文
     */
    private int language = 0;
    /**
     * 矩形范围
     */
    private GeoRect geoRect;

    public String getAdcode() {
        return adcode;
    }

    public ArrayList getCategory() {
        return category;
    }

    public GeoRect getGeoRect() {
        return geoRect;
    }

    public String getKey() {
        return key;
    }

    public int getLanguage() {
        return language;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public void setAdcode(String adcode) {
        boolean isAdcode;
        //判定是否为六位数 并且不能是字母
        int code = -1;
        // Unparseable input, null included, leaves code at -1, so the range check rejects it.
        try {
            code = Integer.parseInt(adcode);
        } catch (NumberFormatException e) {
            System.out.println("输入应该转换为数字！");
        }
        // For example "320100" passes both strict bounds and is stored, while "1000000" fails the
        // upper bound and leaves the field unchanged.
        isAdcode = (code < 999999) & (99999 < code);//如果输入法满足六位正整数的话 判定true
        if (isAdcode) {
            this.adcode = adcode;
        } else {
            System.out.println("输入不是adcode");
        }
    }

    /**
     * Replaces the list on every call: a null argument clears it, otherwise a new list of accepted
     * ids is stored, e.g. [9999, 10000, 500000] becomes [10000, 500000]. Elements are unboxed as
     * Integer, so another element type throws ClassCastException.
     */
    public void setCategory(ArrayList category) {
        if (category != null) {
            //数组不为null时才去做 add
            ArrayList ids = new ArrayList();
            int length = category.size();//数组大小
            for (int i = 0; i < length; i++) {
                int id = (int) category.get(i);
                if ((9999 < id) & (id < 999999)) {
                    //只添加五到六位的整数
                    ids.add(id);
                }
            }
            this.category = ids;
        } else {
            this.category = null;
        }
    }

    public void setGeoRect(GeoRect geoRect) {
        this.geoRect = geoRect;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSearchtype(String searchtype) {
        // Null or empty input keeps "all" or the last accepted type.
        if (searchtype != null && !searchtype.equals("")) {
            this.searchtype = searchtype;
        }
    }
}
