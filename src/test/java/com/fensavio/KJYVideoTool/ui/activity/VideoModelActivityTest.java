/*
 * Checks the two template preview screens, VideoModelActivity in this package and the older one in
 * com.fensavio.KJYVideoTool.ui, against the backend object from BackendTest. Video tests register
 * a 40000 ms duration for the template URL with ShadowMediaMetadataRetriever before the screen
 * opens, then advance the main looper with idle or playUntil and read the time label and progress
 * bar as playback moves. Tests that expect playback also set the running task list so the preview
 * is the top activity. Other tests cover an image template opened from the script detail, a
 * missing template, and a backend answer that arrives after the screen is destroyed.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.svideo.common.constant.GlobalIntentKey;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

public class VideoModelActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then, which is what moves
     * playback forward here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays on in player time (the stand-in ticks in looper time) until the condition holds. */
    private static void playUntil(BooleanSupplier condition) {
        // Checks before each step, then idles 250 ms; 400 rounds allow 100 s of looper time, more
        // than two passes through the 40 s video, before failing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 400) throw new AssertionError("not reached while playing");
            idle(250);
        }
    }

    /**
     * Casts without checking, so the view passed in must be a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A video template tapped in the main list: cover until autoplay, looping playback, a progress bar that follows, pauses and seeks. */
    @Test
    public void videoTemplatePlaysInLoopWithProgressBar() {
        // A duration of 40000 ms for the URL the backend serves; the screen shows it as 00:40 and
        // scales progress by it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(backend.httpsUrl() + "/media/template.mp4", new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        SharedPreferenceUtils.setSharePrivateAgreeStatus(app, true);
        // The preview is opened from a tap in the main list, so its intent carries what the list
        // sends rather than hand-built extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.main_fragment_rv);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_main_fragment_rl_container).performClick();
        // The main screen is paused and stopped as when the preview covers it, then the preview's
        // intent is taken from the shadow.
        main.pause().stop();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The host reports the preview as the top task, as a device does while it is shown.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, VideoModelActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        ActivityController<VideoModelActivity> controller = Robolectric.buildActivity(VideoModelActivity.class, intent).setup();
        VideoModelActivity activity = controller.get();
        View cover = activity.findViewById(R.id.video_iv_load_img);
        TextView current = activity.findViewById(R.id.view_player_progress_tv_current_time);
        ProgressBar bar = activity.findViewById(R.id.view_player_progress_pb);
        // Autoplay hides the cover; its tag holds the cover URL it was loaded from.
        waitUntil(() -> cover.getVisibility() == View.GONE);
        assertEquals(backend.httpsUrl() + "/media/cover-blue.png", cover.getTag());
        assertEquals("00:40", text(activity.findViewById(R.id.view_player_progress_tv_total_time)));

        playUntil(() -> "00:10".contentEquals(current.getText()));
        // 10 s of 40 s is 25 percent, the bar's value when the label reads 00:10.
        assertEquals(25, bar.getProgress());
        // The end of the video starts it again from 0.
        playUntil(() -> bar.getProgress() > 95);
        playUntil(() -> bar.getProgress() == 0);
        assertEquals("00:00", current.getText().toString());

        View control = activity.findViewById(R.id.view_player_progress_iv_control);
        // The first click pauses, so 5 s of looper time leaves the label at 00:00; the second
        // click resumes.
        control.performClick();
        idle(5_000);
        assertEquals("00:00", current.getText().toString());
        control.performClick();
        playUntil(() -> "00:03".contentEquals(current.getText()));

        // Leaving the screen pauses, coming back plays on.
        controller.pause().stop();
        idle(5_000);
        assertEquals("00:03", current.getText().toString());
        controller.restart().start().resume();
        playUntil(() -> "00:04".contentEquals(current.getText()));

        // Paused, a drag to mid-track sets 50 and seeks to the 20 s it shows; the next tick adds 0.2 s.
        control.performClick();
        // Pausing first keeps ticks from moving the bar while the drag result is checked.
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        // Half of 180 dp right of the bar's left edge; with the asserted progress of 50 this is
        // the middle of the track, and 50 percent of 40 s is 20 s.
        float middle = at[0] + ScreenAdapterUtils.dp2px(activity, 180) / 2;
        long t = SystemClock.uptimeMillis();
        // Down just inside the left edge, then a move to the middle, both at the bar's top y and
        // dispatched through the activity so normal touch routing applies.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, middle, at[1], 0));
        assertEquals(50, bar.getProgress());
        control.performClick();
        // After resuming, waits for the first label change; it must read 00:20, so the seek took
        // effect instead of playback going on from 00:04.
        playUntil(() -> !"00:04".contentEquals(current.getText()));
        assertEquals("00:20", current.getText().toString());
    }

    /** A template answer that comes after the preview was closed leaves both previews' released players alone. */
    @Test
    public void answerAfterCloseIsDropped() {
        // Both extras carry 1001 so one intent fits both preview classes; setClass below changes
        // its target in place.
        Intent intent = new Intent(app, VideoModelActivity.class).putExtra("VIDEO_ID", "1001").putExtra("id", "1001");
        for (Class<? extends Activity> type : Arrays.asList(VideoModelActivity.class, com.fensavio.KJYVideoTool.ui.VideoModelActivity.class)) {
            ActivityController<? extends Activity> controller;
            // Built and destroyed while holding the backend lock, so the template answer can only
            // come after destroy.
            synchronized (backend) {
                controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
                controller.pause().stop().destroy();
            }
            // Waits one second of wall-clock time for the late answer, then requires the title to
            // be still empty.
            long answered = System.currentTimeMillis() + 1000;
            waitUntil(() -> System.currentTimeMillis() > answered);
            assertEquals("", text(controller.get().findViewById(R.id.video_tv_title)));
        }
    }

    /** The older preview, started by its own starter: the backend's cover, the player prepared from its video URL, 拍同款 opens the recorder. */
    @Test
    public void olderPreviewShowsCoverPlaysAndOpensRecorder() {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(backend.httpsUrl() + "/media/template.mp4", new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "40000");
        // The older preview is reported as the top task before it is built.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, com.fensavio.KJYVideoTool.ui.VideoModelActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The static starter needs a host, so a plain Activity is built for it; the intent it
        // starts is then taken from the shadow.
        com.fensavio.KJYVideoTool.ui.VideoModelActivity.startVideoActivity(Robolectric.buildActivity(Activity.class).setup().get(), "1001");
        Activity activity = Robolectric.buildActivity(com.fensavio.KJYVideoTool.ui.VideoModelActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView cover = activity.findViewById(R.id.video_iv_load_img);
        // The drawable becoming a BitmapDrawable marks the finished cover load, after which its
        // tag is checked.
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(backend.httpsUrl() + "/media/cover-blue.png", cover.getTag());
        waitUntil(() -> "00:40".equals(text(activity.findViewById(R.id.view_player_progress_tv_total_time))));

        View record = activity.findViewById(R.id.video_fl_record);
        assertEquals(View.VISIBLE, record.getVisibility());
        // The record button must be visible and start the recorder with the template id under
        // GlobalIntentKey.VIDEO_ID.
        record.performClick();
        Intent recorder = shadowOf(app).getNextStartedActivity();
        assertEquals(AlivcSvideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals("1001", recorder.getStringExtra(GlobalIntentKey.VIDEO_ID));
    }

    /** An image template, opened from the script detail's cover, shows only its cover. */
    @Test
    public void imageTemplateFromScriptDetailShowsOnlyTheCover() {
        // Template 1003 is opened in the script detail first, so the preview intent comes from the
        // header image tap.
        Intent detail = new Intent(app, VideoScriptDetailActivity.class).putExtra("id", "1003");
        VideoScriptDetailActivity script = Robolectric.buildActivity(VideoScriptDetailActivity.class, detail).setup().get();
        waitUntil(() -> "限时优惠".equals(text(script.findViewById(R.id.header_title))));
        script.findViewById(R.id.header_iv).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The detail page sends VIDEO_TYPE 3 for this template; 0 would mean the extra is missing.
        assertEquals(3, intent.getIntExtra("VIDEO_TYPE", 0));

        VideoModelActivity activity = Robolectric.buildActivity(VideoModelActivity.class, intent).setup().get();
        View cover = activity.findViewById(R.id.video_iv_load_img);
        // Waits for the cover tag, then requires both player views to be gone, the title bar to
        // read image_template and the record button to be hidden.
        waitUntil(() -> cover.getTag() != null);
        assertEquals(backend.httpsUrl() + "/media/cover-orange.png", cover.getTag());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_ppp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_tt_player).getVisibility());
        assertEquals(activity.getString(R.string.image_template), text(activity.findViewById(R.id.title_bar_text)));
        assertEquals(View.GONE, activity.findViewById(R.id.video_fl_record).getVisibility());
    }

    /** A template the backend no longer has: the empty page, and the main screen is told to refresh it. */
    @Test
    public void missingTemplateShowsEmptyPageAndRefreshesMain() {
        // The backend has no template 9999.
        Intent intent = new Intent(app, VideoModelActivity.class).putExtra("VIDEO_ID", "9999");
        VideoModelActivity activity = Robolectric.buildActivity(VideoModelActivity.class, intent).setup().get();
        // The empty page is detected by its back button appearing.
        waitUntil(() -> activity.findViewById(R.id.view_empty_ib_back) != null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast, which must be RefreshMain naming the missing id.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("com.fensavio.KJYVideoTool.RefreshMain", refresh.getAction());
        assertEquals("9999", refresh.getStringExtra("RefreshId"));
        activity.findViewById(R.id.view_empty_ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
