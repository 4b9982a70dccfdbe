package com.fensavio.KJYVideoTool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubBackend;

/**
 * Base of the tests that run the app against the stub backend: starts it on a free port for each
 * test and points the app's API and log hosts at it through the kjy.host setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start(0);
        System.setProperty("kjy.host", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("kjy.host");
        backend.stop();
    }

    /** Runs the main looper (delayed posts included) until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
