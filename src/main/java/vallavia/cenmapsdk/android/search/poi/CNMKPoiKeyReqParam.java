/*
 * Holds the parameters of a keyword POI search: admin code, keyword, search type, category id
 * list, page number and size, and language. The setters for the admin code, categories, keyword
 * and search type filter their input. The paging and language setters store any int, and this
 * class does not clamp language. getCategory returns null until setCategory receives a non-null
 * list.
 */
package vallavia.cenmapsdk.android.search.poi;

import java.util.ArrayList;

/**
 * 注释： POI关键字检索 请求参数类
 */

public class CNMKPoiKeyReqParam {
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
     * 默认值为all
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
     * 地址语言：0：中文
     */
    private int language = 0;

    public String getAdcode() {
        return adcode;
    }

    public ArrayList getCategory() {
        return category;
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
        // Valid codes run from 100000 to 999998; a failed check only prints a message and keeps
        // the previous adcode.
        isAdcode = (code < 999999) & (99999 < code);//如果输入法满足六位正整数的话 判定true
        if (isAdcode) {
            this.adcode = adcode;
        } else {
            System.out.println("输入不是adcode");
        }

    }

    /**
     * Builds a fresh list holding only ids from 10000 to 999998, so [9999, 10000, 999999] becomes
     * [10000]. Each element is unboxed as an Integer, so other types throw ClassCastException; a
     * null argument clears the list.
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

    public void setKey(String key) {
        String tmp;
        // Keys longer than 100 characters are cut to their first 100; a null key throws
        // NullPointerException from length().
        if (key.length() > 100) {
            tmp = key.substring(0, 100);
        } else {
            tmp = key;
        }
        this.key = tmp;
    }

    /**
     * Stores any value, including values above 10, which the other request classes reset to 0.
     */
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
        if (searchtype != null && !searchtype.equals("")) {
            this.searchtype = searchtype;
        }
    }
}
