/*
 * Drives the recorder screen under Robolectric with two registered cameras, MediaRecorder's
 * shadow, and the stub backend. The first test enters from the script detail page, grants
 * permissions through the activity's result callback, starts the preview, and follows two takes:
 * one stopped too early and then saved to the gallery, one ended by the maximum-duration notice.
 * The second starts the recorder directly with builder settings and checks they reach
 * MediaRecorder. The third denies a permission. showPreview creates the surface in the host's
 * place and returns the opened camera.
 */
package com.aliyun.svideo.recorder.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.record.R;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.ui.activity.VideoScriptDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class AlivcSvideoRecordActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** 一键录制: permissions asked, script shown, a take refused before the minimum, saved after it and at the maximum. */
    @Test
    public void recordFromScriptDetail() throws Exception {
        // Template 1001's detail page loads its script from the backend asynchronously, hence the
        // wait below.
        VideoScriptDetailActivity detail = Robolectric.buildActivity(VideoScriptDetailActivity.class,
                new Intent(app, VideoScriptDetailActivity.class).putExtra("id", "1001")).setup().get();
        TextView detailScript = detail.findViewById(com.fensavio.KJYVideoTool.R.id.normal_script_scroll_tv);
        waitUntil(() -> detailScript.getText().length() > 0);
        // The click only records a start request; the recorder is built from the intent the shadow
        // application captured.
        detail.findViewById(com.fensavio.KJYVideoTool.R.id.record_btn).performClick();
        AlivcSvideoRecordActivity activity = Robolectric.buildActivity(AlivcSvideoRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are requested together, camera first.
        assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO}, request.requestedPermissions);
        // Granting in the shadow alone is not enough: the result is delivered by hand, and {0, 0}
        // means PERMISSION_GRANTED for both.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        Camera camera = showPreview(activity);
        // Id 1 is the front camera registered in addCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        TextView script = activity.findViewById(R.id.recorder_tv_script);
        // The script comes from the backend with its line break kept.
        waitUntil(() -> "大家好，今天给大家带来门店开业。\n欢迎关注我们！".equals(script.getText().toString()));

        // The detail's settings: 720P 9:16, quality 1, H264, 1 s to 5 min.
        camera.getParameters().set("video-size-values", "640x480,1280x720,1920x1080");
        TextView record = activity.findViewById(R.id.recorder_tv_record);
        // The offered sizes are set first, and the take's size is chosen from them.
        record.performClick();
        // mRecorder is private, so reflection reaches it to read what the shadow recorded.
        ShadowMediaRecorder take = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, take.getState());
        // 720P picks 1280x720 from the three offered sizes.
        assertEquals(1280, take.getVideoWidth());
        assertEquals(720, take.getVideoHeight());
        // At quality 1, 1280 × 720 × 30 / 4 = 6 912 000.
        assertEquals(1280 * 720 * 30 / 4, take.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoEncoder.H264, take.getVideoEncoder());
        // 5 min is 300 000 ms.
        assertEquals(5 * 60 * 1000, take.getMaxDuration());
        // The take's file lives in the app's media directory.
        assertTrue(take.getOutputPath().startsWith(Constants.SDCardConstants.getDir(app)));

        // A stop before one second is refused with a toast, and the recorder keeps running.
        record.performClick();
        assertEquals("拍摄时长不能少于1秒", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, take.getState());

        // After the minimum a stop saves: the file is copied into the gallery and the NPS count rises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2.5 s of main-looper time shows as 00:02, so the timer counts whole seconds.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.recorder_tv_duration)).getText().toString());
        // Three bytes are written into the take's file so the gallery copy has content to carry.
        Files.write(new File(take.getOutputPath()).toPath(), new byte[] {1, 2, 3});
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The insert's id is fixed and the resulting gallery URI is backed by the gallery stream,
        // so the copied bytes can be read back.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        record.performClick();
        // Stopping after the minimum releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, take.getState());
        assertEquals("视频已保存到相册", ShadowToast.getTextOfLatestToast());
        // The saved take raises the NPS count to 1.
        assertEquals(1, SharedPreferenceUtils.getNpsCount(app));
        // The copy runs asynchronously, so the test waits until all three bytes have reached the
        // stream.
        waitUntil(() -> gallery.size() == 3);
        // The gallery entry is named after the take's file.
        assertEquals(new File(take.getOutputPath()).getName(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));

        // A second take stops by itself at the maximum duration and is saved too.
        record.performClick();
        // Each take uses a new MediaRecorder, so the field is read again.
        MediaRecorder second = ReflectionHelpers.getField(activity, "mRecorder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shadow never reaches the limit by itself, so the listener the activity registered is
        // called with the max-duration code.
        shadowOf(second).getInfoListener().onInfo(second, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
        assertEquals(2, SharedPreferenceUtils.getNpsCount(app));
        // After the automatic stop the button is back to its idle label.
        assertEquals("开始拍摄", record.getText().toString());
    }

    /** The builder's settings reach MediaRecorder: 480P 3:4, best quality, HEVC, 15 s max; no request when granted. */
    @Test
    public void builderSettingsReachRecorder() {
        // Granting up front means the recorder asks for nothing.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // The builder values are resolution mode 1, ratio 0, quality 0, codec 1, GOP 5, and a 3 to
        // 15 s duration range.
        AlivcSvideoRecordActivity.startRecord(Robolectric.setupActivity(Activity.class), new AlivcRecordInputParam.Builder().setResolutionMode(1)
                .setRatioMode(0).setVideoQuality(0).setVideoCodec(1).setGop(5).setMinDuration(3000)
                .setMaxDuration(15000).build(), "1002", 2);
        AlivcSvideoRecordActivity activity = Robolectric.buildActivity(AlivcSvideoRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        Camera camera = showPreview(activity);
        camera.getParameters().set("video-size-values", "640x480,1280x720,1440x1080");

        activity.findViewById(R.id.recorder_tv_record).performClick();
        ShadowMediaRecorder take = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mRecorder"));
        // 480P at 3:4 picks 640x480 from the offered sizes.
        assertEquals(640, take.getVideoWidth());
        assertEquals(480, take.getVideoHeight());
        // 640 × 480 × 30 × 0.3 = 2 764 800; the product is computed in float and then cast.
        assertEquals((int) (640 * 480 * 30 * 0.3f), take.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoEncoder.HEVC, take.getVideoEncoder());
        assertEquals(15000, take.getMaxDuration());
        // After 2 s, still under the 3 s minimum, the stop is refused and the message states the
        // minimum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.recorder_tv_record).performClick();
        assertEquals("拍摄时长不能少于3秒", ShadowToast.getTextOfLatestToast());
    }

    /** Without camera and microphone the recorder says why and closes. */
    @Test
    public void deniedPermissionClosesRecorder() {
        // Default builder settings are used for template 1001.
        AlivcSvideoRecordActivity.startRecord(Robolectric.setupActivity(Activity.class), new AlivcRecordInputParam.Builder().build(), "1001");
        AlivcSvideoRecordActivity activity = Robolectric.buildActivity(AlivcSvideoRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // {0, -1} grants the camera but denies the microphone.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        assertEquals("需要相机和麦克风权限才能拍摄", ShadowToast.getTextOfLatestToast());
        // A denial closes the recorder.
        assertTrue(activity.isFinishing());
    }

    /** The host creates the surface: the registered callback starts the preview. */
    private static Camera showPreview(AlivcSvideoRecordActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.recorder_surface);
        // Each callback on the fake holder is called, as the system would when the surface
        // appears; the preview must be running afterwards.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera the activity opened is read from its private field.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }
}
