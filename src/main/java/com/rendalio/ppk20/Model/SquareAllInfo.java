/*
 * The status is in respCode, and result is a list of categories, each with a type id and name and
 * its own entries holding thumbnail, remark, id and title.
 */
package com.rendalio.ppk20.Model;

import java.util.List;

/**
 * 热点 标题、图、详情
 */
public class SquareAllInfo {

    public String respCode;
    public String msg;
    public List<SquareCate> result;

    public static class SquareCate {
        public String typeId;
        public String typeName;
        public List<SildeInfo> informationList;
    }

    public static class SildeInfo {
        public String thumbImg;
        public String remark;
        public String id;
        public String title;
    }
}
