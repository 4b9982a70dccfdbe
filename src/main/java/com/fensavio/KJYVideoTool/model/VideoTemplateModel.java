/*
 * Holds a template's preview: its title, cover image, playable video address and duration; it has
 * no setters, so it is read-only once created.
 */
package com.fensavio.KJYVideoTool.model;

/**
 * A template's preview video.
 */
public class VideoTemplateModel {
    private String videoTitle;
    private String videoCoverUrl;
    private String videoUrl;
    private int videoDuration;

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }
}
