/*
 * Shows short toasts, either at the system's default position or in the middle of the screen.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Must be called on the main thread.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕居中显示
     */
    public static void showInCenter(Context context, String message) {
        // makeText is kept separate from show so the gravity can be changed before the toast
        // appears.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
