/*
 * Shared integer result codes: success 200, failure 201, no data 201002.
 */
package com.rendalio.ppk20.Util;

public class What {
    public static final int EXEC_SUCCESS = 200;
    public static final int EXEC_FAIL = EXEC_SUCCESS + 1;

    public static final int EXEC_NODATA = EXEC_FAIL * 1000 + 2;

}
