/*
 * Teleprompter recording screen. onCreate fetches the template's script into a scrolling text view
 * over the camera preview and asks for camera and microphone permission. The camera opens after
 * the grant or in onResume, and the preview starts only once both the camera and the surface
 * exist. The record button starts a MediaRecorder on the unlocked camera or stops it; a stop
 * before the minimum duration is refused, and reaching the maximum stops automatically. Pausing
 * the page ends any take, and saved videos go to the gallery and increase the NPS count.
 */
package com.aliyun.svideo.recorder.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.constant.GlobalIntentKey;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.ThreadUtils;
import com.aliyun.svideo.record.R;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.modal.InscriptionModal;
import com.aliyun.svideo.recorder.presenter.RecordPresenter;
import com.aliyun.svideo.recorder.util.FixedToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 提词拍摄页：相机预览上显示模板脚本，用系统 Camera + MediaRecorder 录制，时长限制在参数的最短与最长之间。
 * A finished video is written to Constants.SDCardConstants.getDir, added to the gallery, and
 * raises the NPS count.
 */
public class AlivcSvideoRecordActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Intent key for the serialized AlivcRecordInputParam that startRecord puts in the intent.
     */
    private static final String KEY_INPUT_PARAM = "INPUT_PARAM";
    /**
     * Matched in onRequestPermissionsResult so other permission results are ignored.
     */
    private static final int REQUEST_PERMISSION = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /** 分辨率档位对应的短边 */
    private static final int[] RESOLUTIONS = {360, 480, 540, 720};
    /** 画面比例档位：长边 / 短边 (3:4, 9:16, 1:1) */
    private static final float[] RATIOS = {4f / 3, 16f / 9, 1f};
    /** 画质档位对应的每像素比特数，0 最高 */
    private static final float[] QUALITY_BPP = {0.3f, 0.25f, 0.2f, 0.15f, 0.1f, 0.05f};
    /**
     * Used both as the recorder frame rate and in the bitrate formula.
     */
    private static final int FRAME_RATE = 30;

    private AlivcRecordInputParam mParam;
    private SurfaceView mSurfaceView;
    private TextView mTvScript;
    private TextView mTvRecord;
    private TextView mTvDuration;

    /**
     * Non-null only between openCamera and releaseCamera.
     */
    private Camera mCamera;
    /**
     * The sensor angle from CameraInfo, used for the preview rotation and the file's orientation
     * hint.
     */
    private int mCameraOrientation;
    private boolean isFrontCamera;
    /**
     * Tracks surfaceCreated and surfaceDestroyed; startPreview needs it true.
     */
    private boolean isSurfaceReady;
    private MediaRecorder mRecorder;
    /**
     * Decides what the record button and onPause do.
     */
    private boolean isRecording;
    /**
     * elapsedRealtime base of the current take, so wall-clock changes do not affect durations.
     */
    private long mStartTime;
    /**
     * Set for each take and used to delete or save that take's file.
     */
    private String mOutputPath;

    /**
     * Created while the activity is built on the main thread, so posted ticks run there and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable mDurationTick = new Runnable() {
        @Override
        public void run() {
            // For example, 75 seconds shows as "01:15".
            long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
            mTvDuration.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // Reposts itself every second until stopRecord or onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The video id is forwarded so onCreate can request the script.
     */
    public static void startRecord(Context context, AlivcRecordInputParam param, String videoId) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class);
        intent.putExtra(KEY_INPUT_PARAM, param);
        intent.putExtra(GlobalIntentKey.VIDEO_ID, videoId);
        context.startActivity(intent);
    }

    /**
     * Every template type is filmed the same way, so videoType does not change the screen.
     */
    public static void startRecord(Context context, AlivcRecordInputParam param, String videoId, int videoType) {
        startRecord(context, param, videoId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alivc_recorder_activity);
        // Every clamp and duration check later reads this parameter object.
        mParam = (AlivcRecordInputParam) getIntent().getSerializableExtra(KEY_INPUT_PARAM);
        mSurfaceView = findViewById(R.id.recorder_surface);
        mTvScript = findViewById(R.id.recorder_tv_script);
        mTvRecord = findViewById(R.id.recorder_tv_record);
        mTvDuration = findViewById(R.id.recorder_tv_duration);
        mTvScript.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvRecord.setOnClickListener(this);
        findViewById(R.id.recorder_tv_back).setOnClickListener(this);
        // The surface callbacks keep isSurfaceReady up to date for startPreview.
        mSurfaceView.getHolder().addCallback(this);

        // When permissions are already granted, onResume opens the camera; otherwise the grant
        // result does.
        if (!PermissionUtils.checkPermissionsGroup(this, PERMISSIONS)) {
            PermissionUtils.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
        }
        // The script is requested whatever the permission state is.
        requestScript(getIntent().getStringExtra(GlobalIntentKey.VIDEO_ID));
    }

    /**
     * 拉取模板的提词脚本
     */
    private void requestScript(String videoId) {
        // The script lookup is keyed by the template's video id.
        HashMap<String, String> map = new HashMap<>(1);
        map.put("id", videoId);
        new RecordPresenter().requestInscriptionInfo(new AlivcOkHttpClient.HttpCallBack<InscriptionModal>() {
            @Override
            public void onSuccess(BaseModel<InscriptionModal> model) {
                // Null data leaves the script view unchanged.
                if (model.getData() != null) {
                    mTvScript.setText(model.getData().getVideoScriptContent());
                }
            }

            @Override
            public void onError(String msg) {
                // The network client already posts this callback on the main thread, so the toast
                // can be shown directly.
                FixedToastUtils.show(AlivcSvideoRecordActivity.this, msg);
            }
        }, map);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        for (int result : grantResults) {
            // Without both camera and microphone there is nothing to film with.
            if (result != PackageManager.PERMISSION_GRANTED) {
                FixedToastUtils.show(this, getString(R.string.recorder_permission_tip));
                finish();
                return;
            }
        }
        // openCamera returns at once if the camera is already open.
        openCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera when the page returns, since onPause released it.
        if (PermissionUtils.checkPermissionsGroup(this, PERMISSIONS)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page ends the take: it is kept only when it already reached the minimum.
        if (isRecording) {
            // For example, with a minimum of 3000 ms a take paused after 2 s is deleted, while one
            // paused after 4 s is saved.
            stopRecord(recordedTime() >= mParam.getMinDuration());
        }
        // The camera is released on every pause, so other apps can use it.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recorder_tv_back) {
            onBackPressed();
        } else if (id == R.id.recorder_tv_record) {
            if (!isRecording) {
                startRecord();
            } else if (recordedTime() < mParam.getMinDuration()) {
                // The minimum is kept in milliseconds, so 5000 shows as 5 seconds in the tip.
                FixedToastUtils.show(this, getString(R.string.recorder_min_duration_tip, mParam.getMinDuration() / 1000));
            } else {
                stopRecord(true);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        // If the camera opened first, the preview starts here.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview itself is stopped by releaseCamera, not here.
        isSurfaceReady = false;
    }

    /**
     * 优先打开前置摄像头，预览尺寸按参数挑选
     */
    private void openCamera() {
        // onResume and the permission result can both call this, so a second call must not open
        // the camera twice.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera 0 is used when no front camera is found.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // info is read again for the chosen id, because without a front camera the loop leaves
            // the last camera's info in it.
            if (Camera.getNumberOfCameras() > 0) {
                Camera.getCameraInfo(cameraId, info);
            }
            isFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mCameraOrientation = info.orientation;
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = chooseSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            // The page is portrait only; a front camera's preview is mirrored.
            mCamera.setDisplayOrientation(isFrontCamera ? (360 - mCameraOrientation) % 360 : mCameraOrientation);
            startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring releases the camera, so a later onResume
            // can try again.
            e.printStackTrace();
            releaseCamera();
            FixedToastUtils.show(this, getString(R.string.recorder_failed));
        }
    }

    private void startPreview() {
        // Whichever of surfaceCreated and openCamera happens second is the one that starts the
        // preview.
        if (mCamera == null || !isSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // stopPreview comes before release, and the field is cleared so openCamera can open
            // again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Camera sizes are landscape (width >= height). The closest aspect ratio wins, then the
     * height closest to the resolution's short side; e.g. 720P 9:16 picks 1280x720.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        // Out-of-range modes are clamped; for example, a resolution mode of 9 uses index 3, which
        // is 720.
        int shortSide = RESOLUTIONS[Math.max(0, Math.min(mParam.getResolutionMode(), RESOLUTIONS.length - 1))];
        float ratio = RATIOS[Math.max(0, Math.min(mParam.getRatioMode(), RATIOS.length - 1))];
        Camera.Size best = null;
        float bestScore = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The ratio gap is weighted by 10000 so it outranks the height gap; for 9:16 at 720,
            // 1280x720 scores 0, 1920x1080 scores 360 and 640x480 about 4444 + 240.
            float score = Math.abs((float) size.width / size.height - ratio) * 10000 + Math.abs(size.height - shortSide);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        // An empty list returns null, and the caller's size.width then throws inside its try.
        return best;
    }

    private void startRecord() {
        if (mCamera == null) {
            FixedToastUtils.show(this, getString(R.string.recorder_failed));
            return;
        }
        // A millisecond timestamp prefix gives each take its own file name.
        mOutputPath = Constants.SDCardConstants.getDir(this) + System.currentTimeMillis() + "-record.mp4";
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            // A null list means video sizes are the preview sizes.
            Camera.Size size = chooseSize(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes());
            // Out-of-range quality values are clamped to the ends of QUALITY_BPP.
            int quality = Math.max(0, Math.min(mParam.getVideoQuality(), QUALITY_BPP.length - 1));

            // The camera must be unlocked before MediaRecorder.setCamera can use it.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then output file, prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // HEVC is used only when codec 1 is asked for on Android N or later; every other case
            // uses H.264.
            mRecorder.setVideoEncoder(mParam.getVideoCodec() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? MediaRecorder.VideoEncoder.HEVC : MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoSize(size.width, size.height);
            mRecorder.setVideoFrameRate(FRAME_RATE);
            // Bitrate is pixels × fps × bits per pixel; for example, 1280x720 at 30 fps and
            // quality 3 (0.15) gives 4,147,200 bps.
            mRecorder.setVideoEncodingBitRate((int) (size.width * size.height * FRAME_RATE * QUALITY_BPP[quality]));
            // Written as rotation metadata, so players show the video upright.
            mRecorder.setOrientationHint(mCameraOrientation);
            // setMaxDuration takes milliseconds, the same unit the parameter's durations use.
            mRecorder.setMaxDuration(mParam.getMaxDuration());
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到达最长时长，自动结束并保存
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // The maximum is always long enough to save, so the minimum check is
                        // skipped here.
                        stopRecord(true);
                    }
                }
            });
            mRecorder.setOutputFile(mOutputPath);
            // The recorder shares the preview surface, so the preview stays on screen while
            // recording.
            mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start releases the recorder and locks the camera again before the partial
            // file is deleted.
            releaseRecorder();
            new File(mOutputPath).delete();
            FixedToastUtils.show(this, getString(R.string.recorder_failed));
            return;
        }
        // The state changes only after start succeeds, so a failed start leaves the button as it
        // was.
        isRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mTvRecord.setText(R.string.recorder_stop);
        mHandler.post(mDurationTick);
    }

    /**
     * Ends the take; save false (or a stop the recorder rejects) deletes the file.
     */
    private void stopRecord(boolean save) {
        // UI and state are reset before stop, so they are cleared even if stop throws.
        isRecording = false;
        mHandler.removeCallbacks(mDurationTick);
        mTvRecord.setText(R.string.recorder_start);
        mTvDuration.setText(R.string.recorder_duration_zero);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no valid data was written.
            save = false;
        }
        // releaseRecorder also locks the camera again, so the preview can go on after the take.
        releaseRecorder();
        if (!save) {
            new File(mOutputPath).delete();
            return;
        }
        // Runs only for takes that were kept and stopped cleanly.
        saveToGallery(mOutputPath);
        // NPS 计数：每保存一个视频加一
        SharedPreferenceUtils.setNpsCount(this, SharedPreferenceUtils.getNpsCount(this) + 1);
        FixedToastUtils.show(this, getString(R.string.recorder_saved));
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset before release puts the recorder back to its idle state first.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            // lock takes the camera back from the released recorder.
            mCamera.lock();
        }
    }

    private long recordedTime() {
        // Only meaningful while recording, since mStartTime is set when a take starts.
        return SystemClock.elapsedRealtime() - mStartTime;
    }

    /**
     * From Android Q the video is copied into MediaStore's Movies; earlier versions only need a
     * media scan of the file.
     */
    private void saveToGallery(final String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Q, the media scanner indexes the file where it is.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {path}, new String[] {"video/mp4"}, null);
            return;
        }
        // The application context keeps the worker thread from holding on to the activity.
        final Context context = getApplicationContext();
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // RELATIVE_PATH puts the copy under Movies.
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // When MediaStore refuses the insert, nothing is copied.
                if (uri == null) {
                    return;
                }
                try (InputStream in = new FileInputStream(path);
                     OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // read returns -1 at the end of the file, so > 0 ends the loop there.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending duration tick, so no updates run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
