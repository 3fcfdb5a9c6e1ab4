/*
 * Converts dp to pixels with the screen density, rounding to nearest: 1.5 × 3dp gives 5.
 */
package com.rendalio.ppk20.Util;

import android.content.Context;

public class PositionTool {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5f);
    }
}
