/*
 * Supplies the application Context. It returns the cached Application when one is set, and
 * otherwise looks it up by reflection on the platform's ActivityThread.
 */
package com.aliyun.svideo.common.utils;

import android.app.Application;
import android.content.Context;

public class ContextUtils {
    private static Application application;

    public static Context getContext() {
        if (application != null) {
            return application;
        }

        return getApplicationByReflect();
    }

    /**
     * Any exception during reflection is swallowed and yields null, so getContext can return null.
     * A successful lookup is cached, so later calls skip reflection.
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            application = (Application) activityThread.getMethod("getApplication").invoke(thread);
            return application;
        } catch (Exception e) {
        }
        return null;
    }

}
