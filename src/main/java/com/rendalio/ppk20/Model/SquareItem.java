/*
 * Holds an id, an image string and a title, all as strings.
 */
package com.rendalio.ppk20.Model;

/**
 * 热点 标题、图、详情
 */
public class SquareItem {

    public String id;
    public String img;
    public String title;
}
