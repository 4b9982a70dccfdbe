/*
 * Plays a template's preview video in a looping AliPlayer drawn on a TextureView and opens the
 * recorder for that template. onCreate builds the presenter and callback, creates the player,
 * wires the listeners and then requests the detail for the intent's "id". The detail response
 * fills the cover, title and progress bar, sets the data source and prepares the player. Auto-play
 * then starts playback, and info events hide the cover and move the progress bar. Pausing and
 * resuming go through the progress bar view, and the player is released when the activity is
 * destroyed.
 */
package com.fensavio.KJYVideoTool.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.config.DefaultVideoParamConfig;
import com.fensavio.KJYVideoTool.model.VideoTemplateModel;
import com.fensavio.KJYVideoTool.presenter.VideoModelPresenter;
import com.fensavio.KJYVideoTool.view.PlayerProgressBarView;

public class VideoModelActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton ibBack;
    private TextureView ttPlayer;
    private PlayerProgressBarView pbView;
    private AliPlayer player;
    private FrameLayout flRecord;
    private VideoModelPresenter presenter;
    private AlivcOkHttpClient.HttpCallBack<VideoTemplateModel> httpCallBack;
    private ImageLoaderImpl imageLoader;
    private ImageView ivLoad;
    private TextView tvTitle;
    private String videoId;
    private Surface playerSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapterUtils.adapterWidth(this, getApplication());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_video_model);

        ibBack = findViewById(R.id.video_ib_back);
        ttPlayer = findViewById(R.id.video_tt_player);
        pbView = findViewById(R.id.video_ppp);
        flRecord = findViewById(R.id.video_fl_record);
        flRecord.setVisibility(View.VISIBLE);
        tvTitle = findViewById(R.id.video_tv_title);
        ivLoad = findViewById(R.id.video_iv_load_img);

        init();
        // Must run before initListener, which registers the info and prepared listeners directly
        // on player.
        initPlayer();
        initListener();
        initData();
    }

    private void init() {
        presenter = new VideoModelPresenter();
        imageLoader = new ImageLoaderImpl();
        httpCallBack = new AlivcOkHttpClient.HttpCallBack<VideoTemplateModel>() {
            @Override
            public void onSuccess(BaseModel<VideoTemplateModel> model) {
                // An answer that comes after onDestroy would use the released player.
                if (isDestroyed()) {
                    return;
                }
                imageLoader.loadImage(VideoModelActivity.this, "https:" + model.getData().getVideoCoverUrl()).into(ivLoad);
                pbView.setPlayer(player);
                // The server's duration is shown at first; onPrepared later replaces it with the
                // player's own duration.
                pbView.setDuration(model.getData().getVideoDuration());
                tvTitle.setText(model.getData().getVideoTitle());
                UrlSource urlSource = new UrlSource();
                urlSource.setUri("https:" + model.getData().getVideoUrl());
                player.setDataSource(urlSource);
                // With auto-play on, prepare leads to playback by itself; onPrepared also calls
                // start.
                player.prepare();
            }

            @Override
            public void onError(String msg) {
                // On failure only a toast is shown; the cover, title and player source stay unset.
                ToastUtils.show(VideoModelActivity.this, msg);
            }
        };
    }

    /**
     * 判断指定Activity是否处于栈顶
     */
    private boolean isActivityTop(Class cls, Context context) {
        // Reads the most recent task and compares its top activity's fully qualified class name
        // with cls.getName().
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);

        String topClassName = info.topActivity.getClassName();    //类名

        return topClassName.equals(cls.getName());
    }

    private void initData() {
        videoId = getIntent().getStringExtra("id");
        presenter.request(videoId, httpCallBack);
    }

    private void initListener() {
        ibBack.setOnClickListener(this);
        flRecord.setOnClickListener(this);

        ttPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface wrapper is kept so onSurfaceTextureDestroyed can release it. It is
                // handed to the player here, and redraw repaints the current frame on the new
                // surface.
                playerSurface = new Surface(surface);
                if (player != null) {
                    player.setSurface(playerSurface);
                    player.redraw();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) {
                    // The player is detached before the surface is released so it does not draw
                    // into a released surface. Returning true lets the TextureView release the
                    // SurfaceTexture itself.
                    player.setSurface(null);
                }
                playerSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                InfoCode code = infoBean.getCode();
                if (code == InfoCode.LoopingStart) {
                    // Each loop restarts at zero, so the progress bar starts over with it.
                    pbView.reset();
                } else if (code == InfoCode.AutoPlayStart) {
                    ivLoad.setVisibility(View.GONE);
                    // If another activity, such as the recorder, is in front when playback starts
                    // on its own, the video is paused at once.
                    if (!isActivityTop(VideoModelActivity.class, VideoModelActivity.this)) {
                        Log.e("ceshi1", "onInfo: " + code);
                        player.pause();
                    }
                } else if (code == InfoCode.CurrentPosition) {
                    // The extra value of a CurrentPosition event is the playback position that the
                    // progress bar moves to.
                    pbView.updateViewPositionUI(infoBean.getExtraValue());
                }
            }
        });

        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                pbView.setDuration(player.getDuration());
                player.start();
            }
        });
    }

    private void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(this);
        player.setAutoPlay(true); //设置是否自动播放
        player.setLoop(true);
    }

    /**
     * The id is stored under the key "id", which initData reads back to request the detail.
     */
    public static void startVideoActivity(Context context, @NonNull String id) {
        Intent intent = new Intent(context, VideoModelActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch goes first; the progress bar's gesture detector only sees an event that
        // no view consumed.
        return super.dispatchTouchEvent(ev) || pbView.getGestureDetector().onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_ib_back:
                this.onBackPressed();
                break;
            case R.id.video_fl_record:
                // Recording needs API 18 (JELLY_BEAN_MR2) or newer; on older devices only a tip is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    jumpToRecorder();
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.recorder_low_version_tip));
                }
                break;
        }
    }

    private void jumpToRecorder(){

        // Durations are in milliseconds, so 300 * 1000 caps a recording at five minutes and 5 *
        // 1000 sets a five-second minimum.
        AlivcRecordInputParam recordParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(1)
                .setMaxDuration(300 * 1000)
                .setMinDuration(5 * 1000)
                .setVideoQuality(DefaultVideoParamConfig.Recorder.VIDEO_QUALITY)
                .setGop(5)
                .setVideoCodec(DefaultVideoParamConfig.Recorder.VIDEO_CODEC)
                .build();
        // Passes this template's id on with the recorder parameters.
        AlivcSvideoRecordActivity.startRecord(this,recordParam,videoId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pauses through the progress bar view rather than the player directly.
            pbView.pausePlay();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            // Resuming is tied to onRestart, which runs only after the activity was stopped, such
            // as on return from the recorder.
            pbView.startPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // After this release, the detail callback's isDestroyed check keeps a late response
            // from using the player.
            player.release();
        }
    }
}
