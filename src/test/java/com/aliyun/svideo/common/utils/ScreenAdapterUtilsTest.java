/*
 * Checks that ScreenAdapterUtils.adapterWidth rewrites both the activity's and the application's
 * display metrics for a 375 dp design width, and that dp2px rounds its result.
 */
package com.aliyun.svideo.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdapterUtilsTest {

    /** 1080 px wide: the density follows the 375 dp design width (2.88, 460 dpi); dp2px rounds half up. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void densityFollowsDesignWidthAndDp2pxRounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ScreenAdapterUtils.adapterWidth(activity, activity.getApplication());
        // Both contexts were passed to adapterWidth, so each metric set is checked.
        for (DisplayMetrics metrics : new DisplayMetrics[]{activity.getResources().getDisplayMetrics(),
                activity.getApplication().getResources().getDisplayMetrics()}) {
            // The qualifiers give 360 dp × 3 = 1080 px, and 1080 / 375 = 2.88.
            assertEquals(2.88f, metrics.density, 1e-4);
            assertEquals(2.88f, metrics.scaledDensity, 1e-4);
            // 2.88 × 160 = 460.8, which appears as 460.
            assertEquals(460, metrics.densityDpi);
        }
        // 10 dp × 2.88 = 28.8 rounds up to 29, and 5 × 2.88 = 14.4 rounds down to 14.
        assertEquals(29f, ScreenAdapterUtils.dp2px(activity, 10), 0);
        assertEquals(14f, ScreenAdapterUtils.dp2px(activity, 5), 0);
    }
}
