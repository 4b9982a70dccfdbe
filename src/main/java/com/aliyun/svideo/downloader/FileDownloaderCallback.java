package com.aliyun.svideo.downloader;

/**
 * 下载任务回调，在主线程调用；按需覆写
 */
public class FileDownloaderCallback {

    /**
     * 下载完成，path 为文件路径
     */
    public void onFinish(int taskId, String path) {
    }
}
