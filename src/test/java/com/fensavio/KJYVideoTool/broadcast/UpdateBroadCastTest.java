/*
 * Checks that the update receiver deletes the downloaded APK only when a package-added broadcast
 * names the package in ParamsConfig.updatePackageName; a non-matching add and a matching remove
 * must both leave the one-byte file in place.
 */
package com.fensavio.KJYVideoTool.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.fensavio.KJYVideoTool.config.ParamsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateBroadCastTest {

    /** Only the install of the offered package deletes its APK; other packages and actions keep it. */
    @Test
    public void deletesApkOnlyWhenOfferedPackageIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The APK path below is built from downloadParentDir, so it is read only after this call.
        ParamsConfig.initDownloadDir(app);
        ParamsConfig.updatePackageName = "com.fensavio.KJYVideoTool";
        File apk = new File(ParamsConfig.downloadParentDir + "com.fensavio.KJYVideoTool.apk");
        Files.write(apk.toPath(), new byte[] {1});
        UpdateBroadCast receiver = new UpdateBroadCast();

        // Each of these two broadcasts fails one condition: the first names another package, and
        // the second has the wrong action.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.fensavio.KJYVideoTool")));
        assertTrue(apk.exists());
        // Only this broadcast has both the added action and the offered package.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fensavio.KJYVideoTool")));
        assertFalse(apk.exists());
    }
}
