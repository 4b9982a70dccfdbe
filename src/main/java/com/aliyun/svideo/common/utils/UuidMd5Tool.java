/*
 * Gives a per-install device id. The first call loads it from SharedPreferences or, if none is
 * stored, creates the MD5 of a random UUID and stores it. Later calls return the cached static
 * value, and synchronized keeps two first calls from creating two ids.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次使用时生成随机 UUID 的 MD5 并保存，之后一直返回同一个值
 */
public class UuidMd5Tool {
    private static final String SHARE_DEVICE = "SHARE_DEVICE";
    private static final String SHARE_DEVICE_UUID = "SHARE_DEVICE_UUID";

    /**
     * The in-memory copy; null until the first getUuid call.
     */
    private static String uuid;

    /**
     * Reads and stores through KpmUtil.applicationContext, which must be set.
     */
    public static synchronized String getUuid() {
        if (uuid == null) {
            SharedPreferences sp = KpmUtil.applicationContext.getSharedPreferences(SHARE_DEVICE, Context.MODE_PRIVATE);
            String stored = sp.getString(SHARE_DEVICE_UUID, "");
            // An empty string is the default for a missing key and means that no id has been
            // stored yet.
            if (stored.isEmpty()) {
                stored = MD5Utils.getMD5(UUID.randomUUID().toString());
                // commit writes synchronously, so the id is on disk before it is returned.
                sp.edit().putString(SHARE_DEVICE_UUID, stored).commit();
            }
            uuid = stored;
        }
        return uuid;
    }
}
