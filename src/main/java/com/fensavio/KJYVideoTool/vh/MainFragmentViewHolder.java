/*
 * Binds one template entry to its list row. setData stores an ActivityModel and fills the cover,
 * the optional tag badge, the title and a duration label. Tapping the row container first runs the
 * click-log listener, if the adapter set one, then opens VideoModelActivity with the model's id
 * and video type. Because the click handler reads the stored model at tap time, it always acts on
 * the entry bound last.
 */
package com.fensavio.KJYVideoTool.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.config.DefaultVideoParamConfig;
import com.fensavio.KJYVideoTool.model.ActivityModel;
import com.fensavio.KJYVideoTool.ui.activity.VideoModelActivity;

public class MainFragmentViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private ImageLoaderImpl imageLoader;
    private ImageView iv;
    private TextView tvShortcut;
    private TextView tvTitle;
    private TextView tvDuration;
    private ActivityModel model;
    /** Set by the adapter to log the tap before the template opens. */
    private View.OnClickListener clickLogListener;

    /**
     * Looks up every child view once, so rebinding through setData only updates them. The click
     * listener is installed here and reads the model field when tapped.
     */
    public MainFragmentViewHolder(View view, ImageLoaderImpl imageLoader) {
        super(view);
        itemView = view;
        this.imageLoader = imageLoader;
        iv = view.findViewById(R.id.item_main_fragment_iv);
        tvShortcut = view.findViewById(R.id.item_main_fragment_tv_shortcut);
        tvTitle = view.findViewById(R.id.item_main_fragment_title);
        tvDuration = view.findViewById(R.id.item_main_fragment_video_duration);
        initListener();
    }

    public void setData(ActivityModel model) {
        this.model = model;
        updateUI();
    }

    public void setClickLogListener(View.OnClickListener clickLogListener) {
        this.clickLogListener = clickLogListener;
    }

    private void updateUI() {
        // A scheme is prepended to getVideoCoverUrl, so the stored URL is expected without one.
        // The placeholder shows while loading and the error image on failure.
        imageLoader.loadImage(itemView.getContext(), "https:" + model.getVideoCoverUrl(), new ImageLoaderOptions.Builder()
                .centerCrop().placeholder(R.mipmap.picture).error(R.mipmap.loading_failed)
                .customRoundCorner(4, 4, 0, 0).build())
                .into(iv);
        // An empty tag hides the badge. The other branch sets visibility back to VISIBLE because a
        // recycled holder may have hidden it for an earlier model.
        if (model.getVideoTag().isEmpty()) {
            tvShortcut.setVisibility(View.GONE);
        } else {
            tvShortcut.setVisibility(View.VISIBLE);
            tvShortcut.setText(model.getVideoTag());
        }
        tvTitle.setText(model.getVideoTitle());
        tvDuration.setText(itemView.getResources().getText(R.string.video_duration) + calculateDuration(model.getVideoDuration()));
    }

    /**
     * Treats duration as whole seconds and drops zero parts: 125 gives 2分5秒, 120 gives 2分, 45
     * gives 45秒, and 0 gives 0秒.
     */
    private String calculateDuration(int duration) {
        int m = duration / 60;
        int s = duration % 60;
        if (m == 0) {
            return s + "秒";
        }
        if (s == 0) {
            return m + "分";
        }
        return m + "分" + s + "秒";
    }

    private void initListener() {
        itemView.findViewById(R.id.item_main_fragment_rl_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log call runs before navigation, so it records the tap even though the
                // activity start follows at once.
                if (clickLogListener != null) {
                    clickLogListener.onClick(v);
                }
                VideoModelActivity.startVideoActivity(itemView.getContext(),model.getId(),model.getVideoType());
            }
        });
    }

    /**
     * 跳转录制
     */
    private void jumpToRecorder(String editorVideo) {
        // Builds fixed recording settings, two of them taken from DefaultVideoParamConfig, then
        // starts the recorder from this row's context with editorVideo passed through.
        final AlivcRecordInputParam recordParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(1)
                .setMaxDuration(300000)
                .setMinDuration(5000)
                .setVideoQuality(DefaultVideoParamConfig.Recorder.VIDEO_QUALITY)
                .setGop(5)
                .setVideoCodec(DefaultVideoParamConfig.Recorder.VIDEO_CODEC)
                .build();
        AlivcSvideoRecordActivity.startRecord(itemView.getContext(), recordParam, editorVideo);
    }
}
