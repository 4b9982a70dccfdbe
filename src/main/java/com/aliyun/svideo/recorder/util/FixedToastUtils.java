package com.aliyun.svideo.recorder.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast on the application context, so it may be shown right before the page finishes.
 */
public class FixedToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
