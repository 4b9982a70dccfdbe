/*
 * Stores the application context in a static field and passes it to KpmUtil and FileDownloader
 * when the process starts.
 */
package com.fensavio.KJYVideoTool;

import android.app.Application;
import android.content.Context;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.liulishuo.filedownloader.FileDownloader;

public class MutiApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application lives as long as the process, so holding it statically keeps no screen
        // alive.
        context = this;
        // 埋点读取本地存储需要context
        KpmUtil.setContext(this);
        FileDownloader.setup(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
