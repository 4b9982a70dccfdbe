/*
 * Shows a template preview. It fetches template data for the VIDEO_ID extra, loads its cover image
 * and, unless the VIDEO_TYPE extra says image, plays the video in a looping AliPlayer drawn onto a
 * TextureView. A progress bar view follows player info events. For image templates the player is
 * never created and its listeners are never set, so the lifecycle methods check player for null.
 * onCreate's order matters: init builds the callback, initPlayer creates the player before
 * initListener attaches to it, and initData sends the request last. A missing answer or an error
 * broadcasts RefreshMain with the id and replaces the screen with an EmptyView.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.aliyun.svideo.common.constant.VideoTagType;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.HttpUtils;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.model.VideoTemplateModel;
import com.fensavio.KJYVideoTool.presenter.VideoModelPresenter;
import com.fensavio.KJYVideoTool.view.EmptyView;
import com.fensavio.KJYVideoTool.view.PlayerProgressBarView;

public class VideoModelActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private TextureView ttPlayer;
    private PlayerProgressBarView pbView;
    private ImageView ivLoad;

    private ImageLoaderImpl imageLoader;
    private AliPlayer player;

    private VideoModelPresenter presenter;
    /**
     * Built once in init and handed to the presenter in initData. Its answer drives both the cover
     * image and the player setup.
     */
    private AlivcOkHttpClient.HttpCallBack<VideoTemplateModel> httpCallBack;

    private TextView tvTitle;

    private FrameLayout mBottomFrameView;
    private TextView titleBarText;

    /**
     * Read from the intent in initData; addEmpty puts it into the refresh broadcast.
     */
    private String videoId;
    /**
     * Created when the TextureView's texture becomes available and released when that texture is
     * destroyed.
     */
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
        tvTitle = findViewById(R.id.video_tv_title);
        ivLoad = findViewById(R.id.video_iv_load_img);
        mBottomFrameView = findViewById(R.id.bottom_frame_view);
        titleBarText = findViewById(R.id.title_bar_text);

        // The player must exist before initListener attaches listeners, and the request goes last
        // so its answer finds the callback, views and player ready.
        initView();
        init();
        initPlayer();
        initListener();
        initData();
    }

    private void initView() {
        if (isImageType()) {
            titleBarText.setText(getResources().getString(R.string.image_template));
        }
    }

    private void init() {
        presenter = new VideoModelPresenter();
        imageLoader = new ImageLoaderImpl();
        httpCallBack = new AlivcOkHttpClient.HttpCallBack<VideoTemplateModel>() {
            @Override
            public void onSuccess(BaseModel<VideoTemplateModel> baseModel) {
                // An answer that comes after onDestroy would use the released player.
                if (isDestroyed()) {
                    return;
                }
                // A null answer and onError both end in addEmpty.
                if (baseModel == null) {
                    ToastUtils.showInCenter(VideoModelActivity.this, "模版信息不存在");
                    addEmpty();
                    return;
                }
                // The cover is loaded for both types. For video it stays visible until
                // AutoPlayStart hides it.
                imageLoader.loadImage(VideoModelActivity.this, HttpUtils.formatHttpUrl(baseModel.getData().getVideoCoverUrl())).into(ivLoad);
                // Image templates show only the cover, hiding the progress bar, title, player view
                // and bottom frame.
                if (isImageType()) {
                    pbView.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                    ttPlayer.setVisibility(View.GONE);
                    mBottomFrameView.setVisibility(View.GONE);
                } else {
                    // player is non-null here, since initPlayer creates it for every non-image
                    // type. The duration from the model is set now and overwritten with the
                    // player's own value in onPrepared.
                    pbView.setPlayer(player);
                    pbView.setDuration(baseModel.getData().getVideoDuration());
                    tvTitle.setText(baseModel.getData().getVideoTitle());
                    UrlSource urlSource = new UrlSource();
                    urlSource.setUri(HttpUtils.formatHttpUrl(baseModel.getData().getVideoUrl()));
                    player.setDataSource(urlSource);
                    // Autoplay was enabled in initPlayer, and onPrepared also calls start, so
                    // preparing leads straight to playback.
                    player.prepare();
                }
            }

            @Override
            public void onError(String msg) {
                addEmpty();
            }
        };
    }

    /**
     * Broadcasts RefreshMain with the failed template id, then swaps the whole layout for an
     * EmptyView. After that, the views found in onCreate are no longer on screen.
     */
    private void addEmpty() {
        Intent intent = new Intent("com.fensavio.KJYVideoTool.RefreshMain");
        intent.putExtra("RefreshId", videoId);
        sendBroadcast(intent);
        setContentView(new EmptyView(this));
    }

    /**
     * Compares the class name of the top activity in the most recent running task with cls. It is
     * used to pause autoplay when this screen is not in front.
     */
    private boolean isActivityTop(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        String topClassName = runningTaskInfo.topActivity.getClassName();
        return topClassName.equals(cls.getName());
    }

    private void initData() {
        videoId = getIntent().getStringExtra("VIDEO_ID");
        presenter.request(videoId, httpCallBack);
    }

    private void initListener() {
        ibBack.setOnClickListener(this);
        if (isImageType()) {
            // Image templates have no player, so neither the texture listener nor the player
            // listeners are set.
            return;
        }
        ttPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The new surface is attached to the player and redrawn so the current frame
                // appears, for example after returning to the screen.
                playerSurface = new Surface(surfaceTexture);
                if (player != null) {
                    player.setSurface(playerSurface);
                    player.redraw();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (player != null) {
                    // The surface is detached before release so the player stops drawing to it.
                    // Returning true lets the TextureView release the SurfaceTexture as well.
                    player.setSurface(null);
                }
                playerSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                InfoCode code = infoBean.getCode();
                // LoopingStart resets the bar at each new loop. CurrentPosition passes the
                // playback position, carried in the extra value, to the bar.
                if (code == InfoCode.LoopingStart) {
                    pbView.reset();
                } else if (code == InfoCode.AutoPlayStart) {
                    ivLoad.setVisibility(View.GONE);
                    // If autoplay starts while another activity is on top, playback is paused
                    // right away.
                    if (!isActivityTop(VideoModelActivity.class, VideoModelActivity.this)) {
                        player.pause();
                    }
                } else if (code == InfoCode.CurrentPosition) {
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
        if (isImageType()) {
            return;
        }
        player = AliPlayerFactory.createAliPlayer(this);
        player.setAutoPlay(true);
        // 设置是否循环播放
        player.setLoop(true);
    }

    /**
     * The type passed here decides, through isImageType, whether a player is created at all.
     */
    public static void startVideoActivity(Context context, String id, int videoType) {
        Intent intent = new Intent(context, VideoModelActivity.class);
        intent.putExtra("VIDEO_ID", id);
        intent.putExtra("VIDEO_TYPE", videoType);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isImageType()) {
            return super.dispatchTouchEvent(ev);
        }
        // Because of the short-circuit ||, the progress bar's gesture detector sees an event only
        // when normal dispatch did not consume it.
        return super.dispatchTouchEvent(ev) || pbView.getGestureDetector().onTouchEvent(ev);
    }

    private boolean isImageType() {
        // A missing VIDEO_TYPE counts as COMMON, so only an explicit IMAGE value selects the image
        // branch.
        return getIntent().getIntExtra("VIDEO_TYPE", VideoTagType.COMMON) == VideoTagType.IMAGE;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_ib_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume go through the progress bar view, which was given the player in
        // onSuccess. The null check skips this for image templates.
        if (player != null) {
            pbView.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //埋点曝光
        KpmUtil.exposureDpm("218.1.0.0");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            // This is done in onRestart, not onResume, so playback restarts only after the
            // activity was stopped, not after a pause alone.
            pbView.startPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // A request answer that arrives after this point returns early through the isDestroyed
            // check, so it never touches the released player.
            player.release();
        }
    }
}
