/*
 * Returns the app's media directory path, ending in a separator, and creates the directory if it
 * is missing.
 */
package com.aliyun.svideo.base;

import android.content.Context;

import java.io.File;

public class Constants {

    public static class SDCardConstants {

        /**
         * 应用的媒体目录（不存在时创建），以分隔符结尾，调用方直接拼接文件名
         */
        public static String getDir(Context context) {
            File root = context.getExternalFilesDir(null);
            // Internal storage is used when getExternalFilesDir returns null, for example when
            // external storage is not available.
            File dir = new File(root == null ? context.getFilesDir() : root, "media");
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }
    }
}
