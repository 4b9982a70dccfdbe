/*
 * Holds one template card of a category list, which MainFragmentAdapter reads for the row and for
 * the click log's video_id; only shortScript can be changed after creation.
 */
package com.fensavio.KJYVideoTool.model;

/**
 * One template card in a category list; videoDuration is in seconds.
 */
public class ActivityModel {
    private String id;
    private String videoTitle;
    private String videoCoverUrl;
    /**
     * Seconds, not milliseconds as in the recorder settings.
     */
    private int videoDuration;
    private String videoTag;
    private String shortScript;
    private int videoType;

    public String getId() {
        return id;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public String getVideoTag() {
        return videoTag;
    }

    public void setShortScript(String shortScript) {
        this.shortScript = shortScript;
    }

    public int getVideoType() {
        return videoType;
    }
}
