package com.aliyun.svideo.common.utils;

public class HttpUtils {

    /**
     * http url
     */
    public static String formatHttpUrl(String url) {
        if (url.startsWith("http")) {
            return url;
        } else {
            return "https:" + url;
        }
    }

}
