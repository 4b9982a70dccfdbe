/*
 * Reads the full physical screen width in pixels from the default display.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 屏幕真实宽度（像素），包含系统装饰区域
     */
    public static int getRealWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize counts the status and navigation bar areas, unlike getSize.
        manager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
