package com.fensavio.KJYVideoTool.config;

import android.content.Context;

import java.io.File;

/**
 * Shared values of the in-app update: where the apk is downloaded and which package it installs.
 */
public class ParamsConfig {

    /**
     * Download folder of the update apk, ending with a separator. Empty until initDownloadDir runs.
     */
    public static String downloadParentDir = "";

    /**
     * Package name of the update being offered, set by UpdateDialog.
     */
    public static String updatePackageName;

    /**
     * Uses the app's external files folder (covered by BaseFileProvider), or the internal one when
     * no external storage is mounted.
     */
    public static void initDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        downloadParentDir = dir.getAbsolutePath() + File.separator;
    }
}
