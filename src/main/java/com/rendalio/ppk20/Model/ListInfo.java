/*
 * Status code and message plus a result pairing a PageModel with a list of InfoModel entries.
 */
package com.rendalio.ppk20.Model;

import java.util.List;

/**
 * 资讯列表
 */
public class ListInfo {

    public String code;
    public String msg;
    public SpeedInfo result;

    public static class SpeedInfo {
        public PageModel pageModel;

        public List<InfoModel> queryList;
    }
}
