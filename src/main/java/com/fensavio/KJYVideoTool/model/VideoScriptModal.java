/*
 * Holds a template's script detail: the video facts, the spoken-script and animation-script texts,
 * whether the script belongs to the user, and the ids of the neighbouring templates for stepping
 * back and forth.
 */
package com.fensavio.KJYVideoTool.model;

/**
 * A template's script detail; ownFlag is true when the script is the user's own.
 */
public class VideoScriptModal {
    private int videoType;
    private String videoTitle;
    private String videoCoverUrl;
    private int videoDuration;
    private String videoTag;
    private String videoScriptContent;
    private String animationScriptContent;
    private boolean ownFlag;
    /**
     * Ids of the templates before and after this one, for moving between scripts.
     */
    private String previousId;
    private String nextId;

    public int getVideoType() {
        return videoType;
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

    public String getVideoScriptContent() {
        return videoScriptContent;
    }

    /**
     * Together with setOwnFlag, this is the only way to change this object after creation.
     */
    public void setVideoScriptContent(String videoScriptContent) {
        this.videoScriptContent = videoScriptContent;
    }

    public String getAnimationScriptContent() {
        return animationScriptContent;
    }

    public boolean isOwnFlag() {
        return ownFlag;
    }

    public void setOwnFlag(boolean ownFlag) {
        this.ownFlag = ownFlag;
    }

    public String getPreviousId() {
        return previousId;
    }

    public String getNextId() {
        return nextId;
    }
}
