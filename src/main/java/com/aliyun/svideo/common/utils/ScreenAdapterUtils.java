/*
 * Rewrites the density values in the application's and an activity's DisplayMetrics so that the
 * screen width spans 375 density units. The user's font scale ratio is kept. The system's original
 * density and scaled density are captured in static fields on the first call. A configuration
 * callback then keeps the scaled density current when the font scale changes.
 */
package com.aliyun.svideo.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

public class ScreenAdapterUtils {

    private static float compatDensity;
    private static float compatScaleDensity;

    /**
     * 高宽中的宽参数
     *
     * @param activity
     * @param application
     */
    public static void adapterWidth(@NonNull Activity activity, @NonNull Application application) {
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        // Zero means nothing has been captured yet. Later calls would read the already rewritten
        // density, so the capture and the callback registration happen only once.
        if (compatDensity == 0) {
            compatDensity = appDisplayMetrics.density;
            compatScaleDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(@NonNull Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Only the scaled density is refreshed. compatDensity keeps its first
                        // captured value.
                        compatScaleDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }
                @Override
                public void onLowMemory() {

                }
            });
        }



        // 此处是适配的核心 设计图宽度 375dp
        float targetDensityWidth = appDisplayMetrics.widthPixels / 375f;
        // Example: a width of 1080 px gives 2.88. With an original density of 3 and a scaled
        // density of 3.3, this is 3.3 / 3 * 2.88 = 3.168.
        float targetScaleDensity = compatScaleDensity / compatDensity * targetDensityWidth;
        // Example: 160 * 2.88 = 460.8, truncated to 460.
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensityWidth);
        appDisplayMetrics.density = targetDensityWidth;
        appDisplayMetrics.scaledDensity = targetScaleDensity;
        appDisplayMetrics.densityDpi  = targetDensityDpi;

        DisplayMetrics activityDisPlayMetrics = activity.getResources().getDisplayMetrics();
        activityDisPlayMetrics.density = targetDensityWidth;
        activityDisPlayMetrics.scaledDensity = targetScaleDensity;
        activityDisPlayMetrics.densityDpi  = targetDensityDpi;

    }


    /**
     * dp转换像素
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static float dp2px(Context context, float dpValue) {
        // Rounds to the nearest whole pixel by adding 0.5 and truncating. Example: 10 dp at
        // density 2.88 gives 28.8 + 0.5 = 29.3, so 29.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
