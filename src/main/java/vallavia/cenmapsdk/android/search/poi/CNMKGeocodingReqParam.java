/*
 * Holds the inputs of one geocoding request: an address, with optional province, city, county,
 * six-digit city code and a language flag, each starting as an empty string or 0. The setters
 * clean input as it arrives. The four text setters keep at most the first 100 characters.
 * setCityCode stores a value only when it parses to a number from 100000 to 999998. setLanguage
 * turns any value above 10 into 0. A rejected code leaves the earlier value in place.
 */
package vallavia.cenmapsdk.android.search.poi;

/**
 * 地理编码参数类
 */
public class CNMKGeocodingReqParam {
    /**
     * 城市编码（六位adcode）
     */
    private String cityCode = "";
    /**
     * 被编码的地址所属的省。
     */
    private String province = "";
    /**
     * 被编码的地址所属的市。
     */
    private String city = "";
    /**
     * 被编码的地址所属的区。
     */
    private String county = "";
    /**
     * 需要被编码的地址。
     */
    private String addr = "";
    /**
     * 地址语言：0：中文
     */
    private int language = 0;

    public String getAddr() {
        return addr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCounty() {
        return county;
    }

    public int getLanguage() {
        return language;
    }

    public String getProvince() {
        return province;
    }

    public void setAddr(String addr) {
        String tmp;
        // A 150-character address is stored as its first 100 characters; a null argument throws
        // NullPointerException from length().
        if (addr.length() > 100) {
            tmp = addr.substring(0, 100);
        } else {
            tmp = addr;
        }
        this.addr = tmp;
    }

    public void setCity(String city) {
        String tmp;
        if (city.length() > 100) {
            tmp = city.substring(0, 100);
        } else {
            tmp = city;
        }
        this.city = tmp;
    }

    public void setCityCode(String cityCode) {
        boolean isAdcode;
        //判定是否为六位数 并且不能是字母
        int code = -1;
        // Input that fails to parse, including null, leaves code at -1, so the range check below
        // rejects it.
        try {
            code = Integer.parseInt(cityCode);
        } catch (NumberFormatException e) {
            System.out.println("输入应该转换为数字！");
        }
        // Both bounds are strict, so accepted codes run from 100000 to 999998: "110105" is stored,
        // while "099999" parses to 99999, is refused, and leaves cityCode as it was.
        isAdcode = (code < 999999) & (99999 < code);//如果输入法满足六位正整数的话 判定true
        if (isAdcode) {
            this.cityCode = cityCode;
        } else {
            System.out.println("输入不是adcode");
        }

    }

    public void setCounty(String county) {
        String tmp = county;
        if (county.length() > 100) {
            tmp = county.substring(0, 100);
        }
        this.county = tmp;
    }

    public void setLanguage(int language) {
        // Only the upper bound is checked: 11 becomes 0, while negative values are stored as
        // given.
        if (language > 10) {
            language = 0;
        }
        this.language = language;
    }

    public void setProvince(String province) {
        String tmp = province;
        if (province.length() > 100) {
            tmp = province.substring(0, 100);
        }
        this.province = tmp;
    }


}
