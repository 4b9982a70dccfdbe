/*
 * Carries the id of a started download, which addFileDownloadListener uses as the callback key.
 */
package com.aliyun.svideo.downloader;

/**
 * 一个下载任务，taskId 为 FileDownloader 的任务 id
 */
public class FileDownloaderModel {
    private int taskId;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
