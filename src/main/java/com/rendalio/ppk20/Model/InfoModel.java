/*
 * Holds an id, a thumbnail image string, a title and a remark.
 */
package com.rendalio.ppk20.Model;

public class InfoModel {
    public String id;
    public String thumbImg;
    public String title;
    public String remark;
}
