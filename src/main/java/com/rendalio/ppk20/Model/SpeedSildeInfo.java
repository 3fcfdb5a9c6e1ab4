/*
 * The status is in respCode, not code, and result is one item with image, id and title, not a
 * list.
 */
package com.rendalio.ppk20.Model;

/**
 * 点击轮播热点事件滑动的资讯
 */
public class SpeedSildeInfo {

    public String respCode;
    public String msg;
    public SildeItem result;

    public static class SildeItem {
        public String img;
        public String id;
        public String title;
    }
}
