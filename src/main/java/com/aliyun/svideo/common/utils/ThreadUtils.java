package com.aliyun.svideo.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在子线程执行
     */
    public static void runOnSubThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Always posted to the main looper, also when called from the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
