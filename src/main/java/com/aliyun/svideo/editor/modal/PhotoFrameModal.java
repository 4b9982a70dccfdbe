/*
 * Mutable holder for one photo frame record with a media id, a frame URL and an id.
 * EditorPresenter passes this class as the target type when it requests photo frames.
 */
package com.aliyun.svideo.editor.modal;

public class PhotoFrameModal {

    private String photoMediaId;

    private String photoFrameUrl;

    private String id;

    public String getPhotoMediaId() {
        return photoMediaId;
    }

    public void setPhotoMediaId(String photoMediaId) {
        this.photoMediaId = photoMediaId;
    }

    public String getPhotoFrameUrl() {
        return photoFrameUrl;
    }

    public void setPhotoFrameUrl(String photoFrameUrl) {
        this.photoFrameUrl = photoFrameUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
