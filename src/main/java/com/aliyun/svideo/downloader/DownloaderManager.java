/*
 * Starts FileDownloader tasks and sends each completion to a callback registered by task id.
 * addTaskAndStart returns the task id in a FileDownloaderModel, which the caller passes to
 * addFileDownloadListener. On completion, the url-to-path record in DbController is written, then
 * the callback is called once and removed. On error, the callback is only removed. The manager is
 * a process-wide singleton, so its records last as long as the process.
 */
package com.aliyun.svideo.downloader;

import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;

/**
 * FileDownloader 的封装：启动任务并把完成事件分发给按 taskId 注册的回调。
 * FileDownloader.setup must have been called (the Application does it).
 */
public class DownloaderManager {

    /**
     * volatile is needed so the double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile DownloaderManager instance;

    /**
     * Completed downloads are kept only in memory and are lost when the process ends.
     */
    private final DbController dbController = new DbController();
    /**
     * The SparseArray is not synchronized; it is only touched from the main thread, where the
     * listener events and the registrations happen.
     */
    private final SparseArray<FileDownloaderCallback> callbacks = new SparseArray<>();

    public static DownloaderManager getInstance() {
        if (instance == null) {
            synchronized (DownloaderManager.class) {
                if (instance == null) {
                    instance = new DownloaderManager();
                }
            }
        }
        return instance;
    }

    public DbController getDbController() {
        return dbController;
    }

    /**
     * Starts downloading url to path. Listener events arrive on the main thread, so a callback
     * added right after this call still gets the finish.
     */
    public FileDownloaderModel addTaskAndStart(String url, String path) {
        // Each task gets its own listener, which reads the shared callbacks map and dbController.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // The path is recorded before the callback runs, so getPathByUrl already finds it
                // inside onFinish.
                dbController.paths.put(task.getUrl(), task.getTargetFilePath());
                FileDownloaderCallback callback = callbacks.get(task.getId());
                // The callback is removed before it is called, so each one fires at most once.
                callbacks.remove(task.getId());
                if (callback != null) {
                    callback.onFinish(task.getId(), task.getTargetFilePath());
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On error the callback is discarded without being called.
                callbacks.remove(task.getId());
            }
        });
        FileDownloaderModel model = new FileDownloaderModel();
        // start returns the task id that callbacks are keyed by.
        model.setTaskId(task.start());
        return model;
    }

    public void addFileDownloadListener(int taskId, FileDownloaderCallback callback) {
        // Registering again for the same id replaces the earlier callback.
        callbacks.put(taskId, callback);
    }

    /**
     * 已完成下载的记录，只保存在内存中
     */
    public static class DbController {
        private final HashMap<String, String> paths = new HashMap<>();

        /**
         * 返回该 url 已下载完成的文件路径，没有时返回 null
         */
        public String getPathByUrl(String url) {
            // A url downloaded again to another path maps to the most recent path.
            return paths.get(url);
        }
    }
}
