package com.aliyun.svideo.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpUtilsTest {

    /** Scheme-less URLs get "https:"; URLs with a scheme stay as they are. */
    @Test
    public void formatHttpUrlAddsHttpsToSchemeLessUrls() {
        assertEquals("https://cdn.example/a.png", HttpUtils.formatHttpUrl("//cdn.example/a.png"));
        assertEquals("http://cdn.example/a.mp4", HttpUtils.formatHttpUrl("http://cdn.example/a.mp4"));
        assertEquals("https://cdn.example/a.mp4", HttpUtils.formatHttpUrl("https://cdn.example/a.mp4"));
    }
}
