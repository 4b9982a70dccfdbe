// Stand-in for the media SDK's bitmap helper (com.aliyun.common.utils.BitmapUtil): a small working
// replacement that writes a bitmap to a file.
package com.aliyun.common.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes bitmap to path, the full file name, as JPEG when ext is "jpg" or "jpeg" and as PNG
     * otherwise.
     */
    public static void generateFileFromBitmap(Bitmap bitmap, String path, String ext) throws IOException {
        Bitmap.CompressFormat format = "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext)
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        }
    }
}
