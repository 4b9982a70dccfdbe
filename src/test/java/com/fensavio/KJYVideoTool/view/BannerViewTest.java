/*
 * Checks that BannerView's countdown thread does not outlive its view. It snapshots the live
 * threads and builds a two-item carousel without keeping a reference to it. It then finds the new
 * thread by its class name and forces garbage collection until that thread stops.
 */
package com.fensavio.KJYVideoTool.view;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fensavio.KJYVideoTool.model.BannerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    /** The carousel's countdown thread ends once its view is gone, instead of failing every 500 ms for good. */
    @Test
    public void countdownEndsWithItsView() throws Exception {
        // Taken first, so only threads started by createView can match the filter below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new BannerView(RuntimeEnvironment.getApplication()).createView(Arrays.asList(new BannerModel(), new BannerModel()));
        Thread countdown = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getClass().getName().endsWith("CountDownThread")).findFirst().get();
        // Up to 50 rounds of 100 ms, about five seconds; idling the main looper runs anything the
        // thread posted meanwhile.
        for (int i = 0; i < 50 && countdown.isAlive(); i++) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertFalse(countdown.isAlive());
    }
}
