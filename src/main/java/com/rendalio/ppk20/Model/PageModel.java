/*
 * Five int paging counters, embedded in the CollectListRespone and ListInfo results.
 */
package com.rendalio.ppk20.Model;

/**
 * 列表页通用
 */
public class PageModel {

    public int totalSize;
    public int sizeOfPage;
    public int curPage;
    public int startNum;
    public int totalPage;

}
