/*
 * Converts three kinds of model lists into CCTV items, one new item per input, kept in the same
 * order. Only the Vms conversion takes the favourite flag from its source; the other two always
 * set it to false.
 */
package com.belrero.cscxy.util;

import com.belrero.cscxy.model.MyRouteMDL;
import com.belrero.cscxy.model.SimpleMap;
import com.belrero.cscxy.model.Vms;
import com.belrero.entity.CCTV;

import java.util.ArrayList;
import java.util.List;

public class DataTransferUtil {
    /**
     * A null list throws NullPointerException; an empty list gives an empty result.
     */
    public static List<CCTV> VmsToCCTV(List<Vms> vms) {
        List<CCTV> list = new ArrayList<CCTV>();
        for (int i = 0; i < vms.size(); i++) {
            CCTV cctv = new CCTV();
            Vms v = vms.get(i);
            cctv.setPoiId(v.getPoiid());
            cctv.setPoiName(v.getPoiname());
            cctv.setRoadName(v.getRoadname());
            cctv.setModified(v.getModified());
            cctv.setImageurl(v.getImagepathfull());
            // Only the exact string "0" means not a favourite. "1" or "" gives true, and a null
            // islike throws NullPointerException.
            if (v.getIslike().equals("0")) {
                cctv.setIsfav(false);
            } else {
                cctv.setIsfav(true);
            }
            list.add(cctv);
        }
        return list;
    }
    public static List<CCTV> RouteToCCTV(List<MyRouteMDL> routes) {
        List<CCTV> list = new ArrayList<CCTV>();
        for (int i = 0; i < routes.size(); i++) {
            CCTV cctv = new CCTV();
            // Each route item is read through the Vms type it can be assigned to, so the same
            // getters apply.
            Vms v = routes.get(i);
            cctv.setPoiId(v.getPoiid());
            cctv.setPoiName(v.getPoiname());
            cctv.setRoadName(v.getRoadname());
            cctv.setModified(v.getModified());
            cctv.setImageurl(v.getImagepathfull());
            cctv.setIsfav(false);
            list.add(cctv);
        }
        return list;
    }
    public static List<CCTV> SimpleMapToCCTV(List<SimpleMap> maps) {
        List<CCTV> list = new ArrayList<CCTV>();
        for (int i = 0; i < maps.size(); i++) {
            CCTV cctv = new CCTV();
            SimpleMap map = maps.get(i);
            // The image id and name fill the POI fields. The road name is set empty, and the plain
            // image path becomes the URL.
            cctv.setPoiId(map.getImageid());
            cctv.setPoiName(map.getImagename());
            cctv.setRoadName("");
            cctv.setModified(map.getModified());
            cctv.setImageurl(map.getImagepath());
            cctv.setIsfav(false);
            list.add(cctv);
        }
        return list;
    }

}
