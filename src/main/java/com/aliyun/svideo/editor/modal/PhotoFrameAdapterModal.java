/*
 * Mutable holder for one photo frame entry as the list shows it: a media id, a frame URL, an id
 * and a downloaded flag. Each field is read and written through plain getters and setters.
 */
package com.aliyun.svideo.editor.modal;

public class PhotoFrameAdapterModal {

    private String photoMediaId;

    private String photoFrameUrl;

    /**
     * Read and written through getIsDownload and setIsDownload, not the usual isX accessor form.
     */
    private boolean isDownload;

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

    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean download) {
        isDownload = download;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
