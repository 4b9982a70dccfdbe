package com.aliyun.svideo.common.utils;

public class DateTimeUtils {

    /**
     * Splits seconds into minutes and seconds and drops a zero part: 45 gives "45秒", 120 gives
     * "2分", 125 gives "2分5秒".
     */
    public static String calculateDuration(int duration) {
        int m = duration / 60;
        int s = duration % 60;
        if (m == 0) {
            return s + "秒";
        }
        if (s == 0) {
            return m + "分";
        }
        return m + "分" + s + "秒";
    }
}
