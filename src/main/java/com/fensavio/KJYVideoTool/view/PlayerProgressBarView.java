/*
 * Playback control for an AliPlayer: a play/pause button, a progress bar with a draggable marker,
 * and current and total time labels. The host hands over the player with setPlayer, the length in
 * ms with setDuration, and the position with updateViewPositionUI, which moves the marker and the
 * bar. Dragging works the other way: the host feeds touch events to getGestureDetector, whose
 * scroll handler maps the touch x onto the track and seeks the player. isPause is shared by the
 * button, pausePlay and startPlay, and decides which icon is shown.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.fensavio.KJYVideoTool.R;

/**
 * @function:播放进度条
 */

public class PlayerProgressBarView extends RelativeLayout {

    private ImageView ivControl;
    private ProgressBar progressBar;
    private View viewProgress;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    
    private AliPlayer player;
    /**
     * True while paused through this view; decides whether the next button tap starts or pauses
     * playback.
     */
    private volatile boolean isPause;

    /**
     * Length in ms from setDuration. It stays zero until then, which blocks dragging.
     */
    private long totalTime;
    private long currentTime;

    private GestureDetector gestureDetector;
    private float x1, x2; //viewProgress轴，总长度开始及结束时候的坐标值
    
    public PlayerProgressBarView(Context context) {
        this(context, null);
    }

    public PlayerProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        initView(context);
        initListener();
    }
    
    private void initView(Context context) {
        inflate(context, R.layout.view_player_progressbar, this);
        ivControl = findViewById(R.id.view_player_progress_iv_control);
        progressBar = findViewById(R.id.view_player_progress_pb);
        viewProgress = findViewById(R.id.view_player_progress_view);
        tvCurrentTime = findViewById(R.id.view_player_progress_tv_current_time);
        tvTotalTime = findViewById(R.id.view_player_progress_tv_total_time);

        // The screen position is only known after layout, so it is read in a posted runnable. The
        // track is taken as 180 dp wide from the bar's left edge: a left edge at 100 px with 3 px
        // per dp gives x1=100 and x2=640.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                int [] location = new int[2];
                progressBar.getLocationOnScreen(location);
                x1 = location[0];
                x2 = x1 + ScreenAdapterUtils.dp2px(getContext(),180);
            }
        });
    }
    
    private void initListener() {
        ivControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction();
            }
        });
    }
    
    private void clickAction(){
        // Every control returns early until setPlayer has been called.
        if (player == null) return;
        // Toggles the state: playing becomes paused with the play icon, and paused resumes with
        // the suspend icon.
        if (!isPause) {
            isPause = true;
            player.pause();
            ivControl.setImageResource(R.mipmap.play);
        } else {
            isPause = false;
            player.start();
            ivControl.setImageResource(R.mipmap.suspend);
        }
    }

    /**
     * Unlike the button, pausePlay and startPlay set a fixed state, so calling either one twice
     * leaves it unchanged.
     */
    public void pausePlay() {
        if (player == null) return;
        isPause = true;
        player.pause();
        ivControl.setImageResource(R.mipmap.play);
    }

    public void startPlay() {
        if (player == null) return;
        isPause = false;
        player.start();
        ivControl.setImageResource(R.mipmap.suspend);
    }
    
    public void setPlayer(AliPlayer player) {
        this.player = player;
    }

    public void setDuration(long totalTime) {
        this.totalTime = totalTime;
        tvTotalTime.setText(formatTime(this.totalTime));
    }
    
    public GestureDetector getGestureDetector(){
        if(gestureDetector == null){
            // Created on first request and reused afterwards. Only onScroll acts; the other
            // callbacks ignore the gesture.
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    float touchX = e2.getX();
                    // Drags outside the x1..x2 track, and drags before the duration is known, are
                    // ignored.
                    if (touchX < x1 || touchX >x2 || totalTime <= 0) return false;
                    float offsetX = touchX - x1;
                    // The marker is placed at the offset within the track, so its x runs from 0 to
                    // x2-x1.
                    viewProgress.setX(offsetX);
                    viewProgress.invalidate();

                    // Example: x1=100, x2=640, touch at 370. The offset is 270, half the track, so
                    // currentTime is totalTime/2 and progress is 50.
                    currentTime = (int) (totalTime * (offsetX / (x2-x1)));
                    // Progress is a 0 to 100 percentage of totalTime, and the player seeks to the
                    // same ms value.
                    progressBar.setProgress((int) (currentTime * 100 / totalTime));
                    player.seekTo(currentTime);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
        return gestureDetector;
    }

    /**
     * Returns the marker and the bar to the start; the time labels keep their text.
     */
    public void reset(){
        currentTime = 0;
        viewProgress.setX(0);
        viewProgress.invalidate();
        progressBar.setProgress(0);
    }
    
    /**
     * Takes ms and shows whole minutes and seconds, two digits each: 125000 gives 02:05. Minutes
     * are not wrapped into hours, so 3725000 gives 62:05.
     */
    private String formatTime(long time) {
        time = time / 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;
        return minuteStr + ":" + secondStr;
    }

    /**
     * Inverse of the drag mapping. With totalTime 200000, x1=100 and x2=640, a time of 50000 is a
     * quarter, so the marker moves to 135, the bar to 25 and the label reads 00:50.
     */
    public void updateViewPositionUI(long time) {
        currentTime = time;
        float offsetX = (float) currentTime / totalTime * (x2-x1);
        viewProgress.setX(offsetX);
        viewProgress.invalidate();
        tvCurrentTime.setText(formatTime(currentTime));
        progressBar.setProgress((int) (currentTime * 100 / totalTime));
    }
}
