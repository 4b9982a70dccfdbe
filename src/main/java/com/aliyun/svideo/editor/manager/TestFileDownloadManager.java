/*
 * Downloads a single file from a URL with FileDownloader into the app's directory, using a file
 * name derived from the URL's MD5. The caller constructs it with the URL, sets a DownloadListener,
 * then calls startSingle. If the file already exists, startSingle returns its path at once.
 * Otherwise it starts a task, returns null, and reports progress, success and errors through the
 * listener. pauseSingle works from the task id that startSingle stored.
 */
package com.aliyun.svideo.editor.manager;

import android.content.Context;
import android.net.Uri;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.LogUtils;
import com.aliyun.svideo.common.utils.MD5Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class TestFileDownloadManager {
    private static final String TAG = TestFileDownloadManager.class.getSimpleName();
    /**
     * Holds 0 until startSingle starts a task.
     */
    public int singleTaskId = 0;
    BaseDownloadTask singleTask;
    private DownloadListener mListener;
    private String mFontUrl = null;
    private String mOutputPath = null;
    private String mSaveFolder = null;

    public TestFileDownloadManager(Context context, String url) {
        mSaveFolder = Constants.SDCardConstants.getDir(context);
        // Example: ".../a.ttf?v=2" gives "<md5 of url>-font.ttf" joined straight onto the folder
        // string. The extension comes from the last path segment; without a dot there is none.
        String name = Uri.parse(url).getLastPathSegment();
        String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        mOutputPath = mSaveFolder + MD5Utils.getMD5(url) + "-font" + extension;
        mFontUrl = url;
    }

    public void setmListener(DownloadListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The listener must be set first, because the callbacks call mListener without a null check.
     */
    public String startSingle() {
        File file = new File(mOutputPath);
        if (file.exists()) {
            return mOutputPath;
        }
        // Caps progress callbacks at 300 per task and updates speed at most every 400 ms.
        singleTask = FileDownloader.getImpl().create(mFontUrl)
            .setPath(mOutputPath)
            .setCallbackProgressTimes(300)
            .setMinIntervalUpdateSpeed(400)
            .setListener(new FileDownloadSampleListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes,
                    int totalBytes) {
                    // Multiplying by 1.0 avoids integer division: 150 of 600 bytes gives 25. An
                    // unknown size (0 or less) gives no percentage.
                    if (totalBytes > 0) {
                        mListener.onProgress((int)((soFarBytes * 1.0 / totalBytes) * 100));
                    }
                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {
                    // Success is reported from blockComplete, which FileDownloader invokes before
                    // completed; completed itself only logs.
                    mListener.onSuccess(task.getPath());
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    LogUtils.d(TAG, "complete taskId:" + task.getPath() + "+" + mOutputPath);
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes,
                    int totalBytes) {
                    // This logged percent is a fraction between 0 and 1, unlike the 0 to 100 value
                    // given to onProgress.
                    LogUtils.d(TAG, "paused taskId:" + task.getId() + ",soFarBytes:" + soFarBytes + ",totalBytes:" + totalBytes + ",percent:" +
                        soFarBytes * 1d / totalBytes);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // Any download failure is handed to the listener together with its Throwable.
                    mListener.onError(e);
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    LogUtils.d(TAG, "warn taskId:" + task.getId());
                }
            });
        // The id returned by start() is kept so pauseSingle can target this task.
        singleTaskId = singleTask.start();
        // Null signals that a download was started; the path arrives later through onSuccess.
        return null;
    }

    public void pauseSingle() {
        FileDownloader.getImpl().pause(singleTaskId);
    }

    public interface DownloadListener {
        void onError(Throwable e);

        void onProgress(int progress);

        void onSuccess(String path);
    }
}
