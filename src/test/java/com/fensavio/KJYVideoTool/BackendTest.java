package com.fensavio.KJYVideoTool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.wxapi.WXEntryActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Logs in the app's own way: WXEntryActivity started as WeChat answers with a seeded code. */
    public static void login(String code) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_AUTH_ERR_CODE, 0).putExtra(IWXAPI.EXTRA_AUTH_CODE, code);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        waitUntil(() -> !SharedPreferenceUtils.getTku(app).isEmpty());
    }

    /**
     * Plays the host's part for FileDownloader: starts the download service the app asked for.
     * Its messages then go straight to the main looper, so none stays queued when a test ends.
     */
    public static void startDownloadService() {
        FileDownloader.setGlobalPost2UIInterval(0);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }
}
