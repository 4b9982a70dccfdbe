package com.aliyun.svideo.common.utils;

/**
 * Both bodies are empty, so calls produce no output.
 */
public class LogUtils {

    public static void d(String str, String msg) {
    }

    public static void e(String str, String msg) {
    }
}
