/*
 * Builds PlayerProgressBarView in a bare Activity with a real player attached. It checks three
 * things: the total-time text, where a playback position puts the bar and the marker, and how
 * drags are handled. The drags are synthetic MotionEvents fed to the view's GestureDetector,
 * placed relative to the bar's position on screen.
 */
package com.fensavio.KJYVideoTool.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayerFactory;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerProgressBarViewTest {

    /** Milliseconds shown as mm:ss (minutes uncapped); a position sets bar and marker; drags off the 180dp track, or before the duration is known, are ignored. */
    @Test
    public void formatsTimesAndMapsTrack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerProgressBarView view = new PlayerProgressBarView(activity);
        activity.setContentView(view);
        // Idling the main looper lets layout and anything the view posted run before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        view.setPlayer(AliPlayerFactory.createAliPlayer(activity));
        TextView total = view.findViewById(R.id.view_player_progress_tv_total_time);
        ProgressBar bar = view.findViewById(R.id.view_player_progress_pb);
        // Track width in pixels; each x below is the bar's left edge plus a fraction of this
        // width.
        float track = ScreenAdapterUtils.dp2px(activity, 180);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // A drag from the middle to a quarter, made before any setDuration, must leave the bar at
        // 0.
        view.getGestureDetector().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + track / 2, 0, 0));
        view.getGestureDetector().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + track / 4, 0, 0));
        assertEquals(0, bar.getProgress());

        view.setDuration(6_000_000);
        // 6 000 000 ms is 100 minutes, so the minutes go past two digits; 59 999 ms truncates to
        // 59 seconds.
        assertEquals("100:00", total.getText().toString());
        view.setDuration(59_999);
        assertEquals("00:59", total.getText().toString());
        view.setDuration(120_000);
        view.updateViewPositionUI(30_000);
        // 30 000 of 120 000 ms is a quarter: progress is 25 of 100, and the marker sits at track/4
        // from the bar's start.
        assertEquals(25, bar.getProgress());
        assertEquals(track / 4, view.findViewById(R.id.view_player_progress_view).getX(), 0.01);

        // Three drags: to three quarters of the track, then 1 px past each end; only the first
        // moves the bar, so it ends at 75.
        for (float x : new float[]{at[0] + track * 3 / 4, at[0] + track + 1, at[0] - 1}) {
            view.getGestureDetector().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + track / 2, 0, 0));
            view.getGestureDetector().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 0, 0));
        }
        assertEquals(75, bar.getProgress());
    }
}
