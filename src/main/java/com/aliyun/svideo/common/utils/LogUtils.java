/*
 * Both static methods accept a tag and a message and return without acting on them.
 */
package com.aliyun.svideo.common.utils;

public class LogUtils {

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
