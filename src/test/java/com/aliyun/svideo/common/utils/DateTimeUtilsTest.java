package com.aliyun.svideo.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeUtilsTest {

    /** Seconds as the script detail shows a duration: a zero part is left out. */
    @Test
    public void calculateDurationDropsZeroParts() {
        assertEquals("0秒", DateTimeUtils.calculateDuration(0));
        assertEquals("45秒", DateTimeUtils.calculateDuration(45));
        assertEquals("2分", DateTimeUtils.calculateDuration(120));
        assertEquals("2分5秒", DateTimeUtils.calculateDuration(125));
        assertEquals("61分1秒", DateTimeUtils.calculateDuration(3661));
    }
}
