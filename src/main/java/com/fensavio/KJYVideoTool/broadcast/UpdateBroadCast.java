/*
 * Listens for package install or replace broadcasts. When the installed package is the offered
 * update named in ParamsConfig, it removes that package's apk, which is stored in the download
 * folder under the package's name.
 */
package com.fensavio.KJYVideoTool.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fensavio.KJYVideoTool.config.ParamsConfig;

import java.io.File;

/**
 * Deletes the downloaded update apk once its package has been installed.
 */
public class UpdateBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && !Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }
        // The data is "package:<name>".
        String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        // Installs of any other package are ignored, so only the apk this app downloaded is
        // deleted.
        if (packageName == null || !packageName.equals(ParamsConfig.updatePackageName)) {
            return;
        }
        File file = new File(ParamsConfig.downloadParentDir + packageName + ".apk");
        if (file.exists()) {
            file.delete();
        }
    }
}
