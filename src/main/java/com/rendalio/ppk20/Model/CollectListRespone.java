/*
 * Holds a status code, a message and a result pairing a PageModel with a list of items, each
 * carrying two ids, a title and an image string.
 */
package com.rendalio.ppk20.Model;

import java.util.List;

/**
 * 资讯列表
 */
public class CollectListRespone {

    public String code;
    public String msg;
    public ItemInfo result;

    public static class ItemInfo {
        public PageModel pageModel;

        public List<CollectItem> queryList;
    }

    public static class CollectItem {
        public String informationId;
        public String id;
        public String informationTitle;
        public String informationImg;
    }
}
