/*
 * Runs SimpleFileDownloader with the real FileDownloader library against the stub backend over
 * HTTPS. The test computes where the file must land, starts a download, starts the download
 * service in the host's place, and waits for the listener events gathered in events. One test
 * covers a full download and the reuse of the finished file. The other covers a pause
 * mid-transfer, a resume, and a delete.
 */
package com.aliyun.svideo.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.svideo.base.Constants;
import com.fensavio.KJYVideoTool.BackendTest;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * BackendTest supplies a fresh backend per test along with the waitUntil and startDownloadService
 * helpers.
 */
public class SimpleFileDownloaderTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private String url;
    private File expected;

    @Before
    public void setUp() throws Exception {
        // httpsUrl is used, so this download goes over HTTPS.
        url = backend.httpsUrl() + "/media/template.mp4";
        // The name is the lowercase hex MD5 of the URL's UTF-8 bytes; %032x keeps leading zeros
        // that BigInteger drops, so a digest starting 0x0a gives "0a…" rather than "a…".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        String dir = Constants.SDCardConstants.getDir(app);
        // The name is appended to dir with no separator added.
        expected = new File(dir + md5 + "-animation.mp4");
        // StatFs queries on the download directory report 100 000 blocks instead of nothing.
        ShadowStatFs.registerStats(dir, 100_000, 100_000, 100_000);
    }

    @After
    public void unbind() {
        // Unbinding after each test means the next test starts without a bound download service.
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Each call returns a new downloader whose callbacks append to the shared events list in the
     * format the asserts match.
     */
    private SimpleFileDownloader downloader() {
        SimpleFileDownloader downloader = new SimpleFileDownloader(app, url);
        downloader.setmListener(new SimpleFileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onError(Throwable e) {
                events.add("error " + e);
            }

            @Override
            public void onSuccess(String path) {
                events.add("success " + path);
            }
        });
        return downloader;
    }

    /** The job: the template video is downloaded to the MD5-named file, with progress, then success. */
    @Test
    public void downloadsToMd5PathWithProgressAndSuccess() throws Exception {
        // Null means a download was started, while an existing file's path is returned at once
        // (see below).
        assertNull(downloader().startSingle());
        // The service is started only after startSingle requested it, because startDownloadService
        // reads that request.
        startDownloadService();
        waitUntil(() -> events.contains("success " + expected.getPath()));
        // The first event is a progress between 1 and 99, so progress arrives before success.
        assertTrue(events.get(0), events.get(0).matches("progress [1-9]\\d?"));
        // The downloaded bytes must equal the file the backend serves.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/template.mp4")), Files.readAllBytes(expected.toPath()));

        // 已存在的文件直接返回，不再下载
        events.clear();
        // A second downloader for the same URL finds the finished file and fires no events.
        assertEquals(expected.getPath(), downloader().startSingle());
        assertTrue(events.isEmpty());
    }

    /** Pause stops a running download; the next start resumes it, and delete removes the file and the task record. */
    @Test
    public void pauseStopsAndDeleteRemovesFile() throws Exception {
        SimpleFileDownloader downloader = downloader();
        synchronized (backend) { // the stub answers nothing meanwhile: the download is still running when paused
            downloader.startSingle();
            startDownloadService();
            // The pause has to hit a task the library reports as started under this id and path.
            waitUntil(() -> FileDownloader.getImpl().getStatus(downloader.singleTaskId, expected.getPath()) == FileDownloadStatus.started);
            downloader.pauseSingle();
        }
        // Main-looper time and a real sleep give any late callback or file write from the paused
        // task the chance to show up before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        assertFalse(expected.exists());
        // A pause reports neither error nor success.
        assertTrue(events.isEmpty());

        // The service is already running, so the resume needs no second startDownloadService.
        downloader.startSingle();
        waitUntil(() -> expected.exists());
        downloader.deleteSingle();
        assertFalse(expected.exists());
        // After deleteSingle the library no longer knows the task.
        assertEquals(FileDownloadStatus.INVALID_STATUS, FileDownloader.getImpl().getStatus(downloader.singleTaskId, expected.getPath()));
    }
}
