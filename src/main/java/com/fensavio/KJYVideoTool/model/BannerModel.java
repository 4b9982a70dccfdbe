package com.fensavio.KJYVideoTool.model;

/**
 * One banner of the main page's carousel; jumpLocation 1 opens the script detail of linkedId.
 */
public class BannerModel {
    private String id;
    private String coverUrl;
    private int jumpLocation;
    private String linkedId;

    public String getId() {
        return id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getJumpLocation() {
        return jumpLocation;
    }

    public String getLinkedId() {
        return linkedId;
    }
}
