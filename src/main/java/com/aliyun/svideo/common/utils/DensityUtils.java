/*
 * Converts dp values to pixels using the display density.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp转换像素，四舍五入到整像素
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
