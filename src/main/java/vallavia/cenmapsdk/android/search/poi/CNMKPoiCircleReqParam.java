/*
 * Gathers the parameters of a POI search inside a circle: admin code, keyword, search type,
 * category ids, paging, language, an inside-radius flag, a sequence number and the GeoCircle. Most
 * setters check input before storing it. The admin code must parse to 100000..999998, category ids
 * are filtered into a new list, and the circle radius is forced into range. The flag must be 0 or
 * 1, and empty search types are ignored. Rejected codes, flags and types keep the earlier value,
 * while a null category list clears it.
 */
package vallavia.cenmapsdk.android.search.poi;

import vallavia.cenmapsdk.android.GeoCircle;

import java.util.ArrayList;

/**
 * 注释： 圆半径范围内的检索 参数类
 */

public class CNMKPoiCircleReqParam {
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
     * 默认为空
     */
    private String searchtype = "";
    /**
     * 分类id列表
     */
    private ArrayList category;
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
     * 是否只在圆半径范围内搜索
     * 0：否。
     * 1：是。 默认是0.
     */
    private int inRadis = 0;
    private int seq = 0;
    /**
     * 检索圆：中心点坐标和半径
     */
    private GeoCircle circle;

    public String getAdcode() {
        return adcode;
    }

    public ArrayList getCategory() {
        return category;
    }

    public GeoCircle getCircle() {
        return circle;
    }

    public int getInRadis() {
        return inRadis;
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

    public int getSeq() {
        return seq;
    }

    public void setAdcode(String adcode) {
        boolean isAdcode;
        //判定是否为六位数 并且不能是字母
        int code = -1;
        // Unparseable input, null included, leaves code at -1, which fails the range check.
        try {
            code = Integer.parseInt(adcode);
        } catch (NumberFormatException e) {
            System.out.println("输入应该转换为数字！");
        }
        // Accepts 100000 through 999998: "310000" is stored, while "abc" prints both messages and
        // leaves adcode unchanged.
        isAdcode = (code < 999999) & (99999 < code);//如果输入法满足六位正整数的话 判定true
        if (isAdcode) {
            this.adcode = adcode;
        } else {
            System.out.println("输入不是adcode");
        }
    }

    /**
     * Copies accepted ids into a new list, so later changes to the caller's list do not reach this
     * object. Each element is unboxed as an Integer, so another element type throws
     * ClassCastException and a null element throws NullPointerException. Example: [120000, 1200,
     * 999999] keeps only 120000.
     */
    public void setCategory(ArrayList category) {
        if (category != null) {
            //数组不为null时才去做 add
            ArrayList ids = new ArrayList();
            int length = category.size();//数组大小
            for (int i = 0; i < length; i++) {
                int id = (int) category.get(i);
                if ((99999 < id) & (id < 999999)) {
                    //只添加六位数的整数
                    ids.add(id);
                }
            }
            this.category = ids;
        } else {
            this.category = null;
        }
    }

    public void setCircle(GeoCircle circle) {
        // Radii outside 10..500000 are replaced by 500 through the argument's own setRadius before
        // that same object is stored; a radius of 5 thus becomes 500, and a null circle throws
        // NullPointerException.
        int tpmradis = circle.getRadius();
        if (tpmradis > 500000 || tpmradis < 10) {
            circle.setRadius(500);//默认值500
        }
        this.circle = circle;
    }

    public void setInRadis(int inRadis) {

        /**
         * int 是否只在圆半径范围内搜索
         * 0：否。
         * 1：是。 默认是0.
         *
         */
        int tmp = inRadis;
        //超出范围时保留原值
        if (inRadis < 0 || inRadis >= 2) {
            tmp = this.inRadis;
        }
        this.inRadis = tmp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguage(int language) {
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSearchtype(String searchtype) {
        // Null or empty input is ignored, so the field stays at its empty default until a
        // non-empty type is given.
        if (searchtype != null && !searchtype.equals("")) {
            this.searchtype = searchtype;
        }

    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
