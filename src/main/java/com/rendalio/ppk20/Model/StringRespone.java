/*
 * Status code and message with a result that is a plain string.
 */
package com.rendalio.ppk20.Model;

public class StringRespone {
    public String code;
    public String msg;
    public String result;
}
