/*
 * Holds the inscription script text that RecordPresenter requests from the prompter endpoint.
 */
package com.aliyun.svideo.recorder.modal;

public class InscriptionModal {
    private String videoScriptContent;

    public String getVideoScriptContent() {
        return videoScriptContent;
    }

    public void setVideoScriptContent(String videoScriptContent) {
        this.videoScriptContent = videoScriptContent;
    }
}
