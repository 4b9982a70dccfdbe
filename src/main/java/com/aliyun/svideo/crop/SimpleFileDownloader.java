/*
 * Downloads one URL to a file named from the MD5 of that URL, and skips the download when that
 * file already exists. startSingle builds and starts a FileDownloader task whose callbacks forward
 * progress, errors and success to a DownloadListener. The returned task id is kept in singleTaskId
 * so that pauseSingle and deleteSingle can address the same task later.
 */
package com.aliyun.svideo.crop;

import android.content.Context;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.LogUtils;
import com.aliyun.svideo.common.utils.MD5Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class SimpleFileDownloader {

    private static final String TAG = SimpleFileDownloader.class.getSimpleName();
    private String mVideoUrl = null;
    private String mOutputPath = null;
    private String mSaveFolder = null;
    private DownloadListener mListener;
    /**
     * Stays 0 until startSingle starts a task, and stays 0 if the file was already on disk.
     */
    public int singleTaskId = 0;

    BaseDownloadTask singleTask;


    public interface DownloadListener {

        void onProgress(int progress);
        void onError(Throwable e);

        void onSuccess(String path);
    }

    public SimpleFileDownloader(Context context,String videoUrl) {
        mSaveFolder = Constants.SDCardConstants.getDir(context);
        // The folder and the file name are joined without a separator, so the folder string must
        // already end with one.
        mOutputPath = mSaveFolder + MD5Utils.getMD5(videoUrl) + "-animation.mp4";
        mVideoUrl = videoUrl;
    }

    /**
     * Must be called before startSingle, because the callbacks call mListener without a null
     * check.
     */
    public void setmListener(DownloadListener mListener) {
        this.mListener = mListener;
    }

    /*************************单任务****************************/
    public String startSingle() {
        File file = new File(mOutputPath);
        if (file.exists()){
            return mOutputPath;
        }
        singleTask = FileDownloader.getImpl().create(mVideoUrl)
                .setPath(mOutputPath)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Converts bytes to a whole percentage. For example, 512 of 2048 bytes
                        // gives 0.25 * 100 = 25.
                        mListener.onProgress((int) (1.0 * soFarBytes / totalBytes * 100));
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        LogUtils.d(TAG, "blockComplete taskId:" + task.getPath()+"+"+mOutputPath);
                        // Success is reported from blockComplete, while completed only logs.
                        mListener.onSuccess(task.getPath());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        LogUtils.d(TAG, "complete taskId:" + task.getPath()+"+"+mOutputPath);

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.d(TAG, "paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" + (1.0 * soFarBytes / totalBytes));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        mListener.onError(e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        LogUtils.d(TAG, "warn taskId:" + task.getId());
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                });
        singleTaskId = singleTask.start();
        return null;
    }

    public void pauseSingle() {
        LogUtils.d(TAG, "pause_single task:" + singleTaskId);
        FileDownloader.getImpl().pause(singleTaskId);
    }

    public void deleteSingle() {
        // Clears the library's record for the task before removing the finished file and its
        // temporary partial file.
        FileDownloader.getImpl().clear(singleTaskId, mSaveFolder);
        File outputFile = new File(mOutputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        File tempFile = new File(FileDownloadUtils.getTempPath(mOutputPath));
        tempFile.delete();

    }


}
