/*
 * Runs UpdateDialog against the stub backend. The main screen offers a version, FileDownloader
 * fetches the APK, and an installer intent opens it. A forced update opens an APK already on disk.
 * The package-name check keeps the APK path inside the download folder. Dialogs come either from
 * the main screen or from show(), which builds a model pointing at the backend's APK. Exposure and
 * click events are checked in the backend logs by path and dpm.
 */
package com.fensavio.KJYVideoTool.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.config.ParamsConfig;
import com.fensavio.KJYVideoTool.model.UpdateVersionModel;
import com.fensavio.KJYVideoTool.ui.activity.MainActivity;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Map;

public class UpdateDialogTest extends BackendTest {

    /**
     * The content URI the installer intent must carry for the APK; both installer tests compare
     * against it.
     */
    private static final String APK_URI = "content://com.fensavio.KJYVideoTool.basefileprovider/download/com.fensavio.KJYVideoTool.apk";
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots from the first call; each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Unbinding the downloader service after each test keeps one test's binding from carrying into
     * the next.
     */
    @After
    public void unbind() {
        FileDownloader.getImpl().unBindService();
    }

    /** The main screen offers 1.9.0; update downloads the APK, opens the installer, and the install deletes the APK. */
    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        // The main screen fetches the update offer on its own, so the dialog appears only after a
        // backend round trip.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(dialog, R.id.dialog_update_tv_title));
        assertEquals("v1.9.0", text(dialog, R.id.dialog_update_tv_version_number));
        // Each describe line becomes its own child view, in order.
        LinearLayout points = dialog.findViewById(R.id.dialog_update_ll_tv_container);
        assertEquals("录制更流畅", ((TextView) points.getChildAt(0).findViewById(R.id.view_blue_tv)).getText().toString());
        assertEquals("修复已知问题", ((TextView) points.getChildAt(1).findViewById(R.id.view_blue_tv)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_update_iv_close).getVisibility());

        // Registers block counts for the download folder with ShadowStatFs, so a free-space query
        // on that path returns them.
        ShadowStatFs.registerStats(ParamsConfig.downloadParentDir, 100_000, 100_000, 100_000);
        dialog.findViewById(R.id.dialog_update_bt_update).performClick();
        // The dialog closes as soon as update is pressed, before the download ends.
        assertFalse(dialog.isShowing());
        startDownloadService();
        Intent[] installer = new Intent[1];
        // The assignment inside the condition keeps the first activity start that appears for the
        // checks below.
        waitUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals(Uri.parse(APK_URI), installer[0].getData());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(ParamsConfig.downloadParentDir + "com.fensavio.KJYVideoTool.apk");
        // A byte-for-byte match with the stub server's file shows the whole body was written under
        // the expected name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/kjy-1.9.0.apk")), Files.readAllBytes(apk.toPath()));
        waitUntil(() -> logged("/embed/exposure", "218.12.0.0") && logged("/embed/click", "218.12.0.1"));

        // The package-replaced broadcast for this app's own package is what leads to the APK's
        // removal, polled below.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.fensavio.KJYVideoTool")));
        waitUntil(() -> !apk.exists());
    }

    /** A forced update has no close; an APK already there opens at once; back leaves the app. */
    @Test
    public void forcedUpdateOpensExistingApkAndBackExits() throws Exception {
        // Sets downloadParentDir, which the path on the next line is built from.
        ParamsConfig.initDownloadDir(app);
        // One byte is enough, because only a file at that name is needed for the dialog to skip
        // the download.
        Files.write(Paths.get(ParamsConfig.downloadParentDir + "com.fensavio.KJYVideoTool.apk"), new byte[] {1});
        UpdateDialog dialog = show(1, "com.fensavio.KJYVideoTool");
        // updateType 1 is the forced kind: close is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_update_iv_close).getVisibility());
        dialog.findViewById(R.id.dialog_update_bt_update).performClick();
        assertEquals(Uri.parse(APK_URI), shadowOf(app).getNextStartedActivity().getData());
        // No service start shows the file on disk was opened without downloading.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(dialog.isShowing());

        UpdateDialog forced = show(1, "com.fensavio.KJYVideoTool");
        // This SecurityManager allows every permission but exit, so System.exit throws with its
        // status instead of ending the JVM. It is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            forced.onBackPressed();
            // Reached only if back returned without calling exit.
            fail("back did not leave the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** isPlainFileName guards the APK path: a package name with a path in it closes the dialog, nothing downloads; close logs its click. */
    @Test
    public void packageNameMustBePlainFileName() {
        // The check is called through reflection; plain names pass, and a parent step, slash,
        // backslash or leading slash fails.
        for (String name : new String[] {"com.fensavio.KJYVideoTool.apk", "a.apk"}) {
            assertTrue(name, ReflectionHelpers.callStaticMethod(UpdateDialog.class, "isPlainFileName",
                    ReflectionHelpers.ClassParameter.from(String.class, name)));
        }
        for (String name : new String[] {"../a.apk", "a/b.apk", "a\\b.apk", "/a.apk"}) {
            assertFalse(name, ReflectionHelpers.callStaticMethod(UpdateDialog.class, "isPlainFileName",
                    ReflectionHelpers.ClassParameter.from(String.class, name)));
        }
        ParamsConfig.initDownloadDir(app);
        // updateType 2 has a close button, and the parent step in the name must make update close
        // the dialog with neither a download nor an installer start.
        UpdateDialog dialog = show(2, "../com.fensavio.KJYVideoTool");
        dialog.findViewById(R.id.dialog_update_bt_update).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A valid optional dialog, used only to check close and the click it logs.
        UpdateDialog optional = show(2, "com.fensavio.KJYVideoTool");
        optional.findViewById(R.id.dialog_update_iv_close).performClick();
        assertFalse(optional.isShowing());
        waitUntil(() -> logged("/embed/click", "218.12.0.2"));
    }

    /**
     * The model is built by Gson from JSON, as a server reply would be; type picks forced or
     * optional, and packageName plus ".apk" is the file name in the download folder.
     */
    private UpdateDialog show(int type, String packageName) {
        UpdateVersionModel model = new Gson().fromJson("{\"title\":\"发现新版本\",\"version\":\"1.9.0\",\"describes\":[\"a\"],"
                + "\"updateType\":" + type + ",\"packageName\":\"" + packageName + "\",\"androidDownloadUrl\":\""
                + backend.url() + "/media/kjy-1.9.0.apk\"}", UpdateVersionModel.class);
        // setupActivity gives a resumed host, so the dialog can show with no screen logic around
        // it.
        UpdateDialog dialog = new UpdateDialog(Robolectric.setupActivity(Activity.class), model);
        dialog.show();
        return dialog;
    }

    /**
     * A missing dpm parameter never matches, because dpm is the receiver of equals.
     */
    private boolean logged(String path, String dpm) {
        return backend.logs().stream().anyMatch(l -> l.path.equals(path) && dpm.equals(l.params.get("dpm")));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
