/*
 * Holds a lookup of a single POI by id, with an optional six-digit admin code, a field selector
 * defaulting to "all" and a language flag. The admin code and search type setters refuse bad input
 * and keep the old value. setLanguage turns values above 10 into 0, and the id is stored as given.
 */
package vallavia.cenmapsdk.android.search.poi;

/**
 * poiId检索相关的参数类
 */

public class CNMKPoiIdReqParam {
    /**
     * 检索的poi_id
     */
    private String poiId = "";
    /**
     * 行政区域代码（六位adcode）
     */
    private String adcode = "";

    /**
     * 返回字段类型，默认为all
     */
    private String searchtype = "all";
    /**
     * 语言 0:中文
     */
    private int language = 0;


    public String getAdcode() {
        return adcode;
    }

    public int getLanguage() {
        return language;
    }

    public String getPOIid() {
        return poiId;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public void setAdcode(String adcode) {
        boolean isAdcode;
        //判定是否为六位数 并且不能是字母
        int code = -1;
        // Unparseable input, null included, leaves code at -1, so it is rejected below.
        try {
            code = Integer.parseInt(adcode);
        } catch (NumberFormatException e) {
            System.out.println("输入应该转换为数字！");
        }
        // Accepts 100000 through 999998: "440300" is kept, while "44030" is refused and the
        // previous adcode stays.
        isAdcode = (code < 999999) & (99999 < code);//如果输入法满足六位正整数的话 判定true
        if (isAdcode) {
            this.adcode = adcode;
        } else {
            System.out.println("输入不是adcode");
        }
    }

    public void setLanguage(int language) {
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }


    public void setPOIid(String poiId) {
        this.poiId = poiId;
    }

    public void setSearchtype(String searchtype) {

        // Null or empty input leaves "all" or the last accepted type in place.
        if (searchtype != null && !searchtype.equals("")) {
            this.searchtype = searchtype;
        }

    }
}
