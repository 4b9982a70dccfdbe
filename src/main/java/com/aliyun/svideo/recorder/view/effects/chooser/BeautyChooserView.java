/*
 * Dialog chooser for a beauty level. The seek bar's progress is shown as text and sent to a
 * BeautyListener on every change, and it is saved to shared preferences when a drag ends. On view
 * creation the saved value is loaded into the seek bar and reported to the listener, so
 * setListener must be called before the view is created. The complete and cancel buttons both only
 * call onHide, and neither restores the earlier value.
 */
package com.aliyun.svideo.recorder.view.effects.chooser;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.svideo.base.utils.FastClickUtil;
import com.aliyun.svideo.record.R;
import com.aliyun.svideo.recorder.util.SharedPreferenceUtils;
import com.aliyun.svideo.recorder.view.dialog.BaseChooser;

public class BeautyChooserView extends BaseChooser implements
        View.OnClickListener {

    private BeautyListener mListener;
    private SeekBar mSeekBar;
    private TextView mTvEffectTitle;
    private TextView mTvPercent;
    private ImageView mCancel;
    private View mView;
    private ImageView mComplete;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = LayoutInflater.from(getContext()).inflate(R.layout.recorder_beauty_chooser_view, null);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before super.onActivityCreated, which sets the dialog content
        // view; Android throws if a window feature is requested after content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.alivc_common_bg_black)));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void init(View view) {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.recorder_beauty_chooser_view, null);
        mCancel = (ImageView) view.findViewById(R.id.cancel);
        mTvEffectTitle = (TextView) view.findViewById(R.id.tv_effect_title);
        mTvPercent = (TextView) view.findViewById(R.id.tv_percent);
        mComplete = (ImageView) view.findViewById(R.id.complete);
        mTvEffectTitle.setText(R.string.kjj_start_record_beauty);

        mSeekBar = (SeekBar) view.findViewById(R.id.recorder_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvPercent.setText(progress + "");
                // This also fires for programmatic setProgress calls. If the saved value differs
                // from the current progress, initBeauty's setProgress triggers this once and
                // initBeauty then reports the same value again.
                mListener.onBeautyChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The value is saved only when a touch drag ends, so programmatic progress changes are
            // not persisted.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //保存美颜值
                SharedPreferenceUtils.setBeautyValueNew(getContext(), seekBar.getProgress());
            }
        });

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHide();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHide();
            }
        });

        initBeauty();
    }

    /**
     * The value is reported explicitly because setProgress fires no callback when the saved value
     * equals the current progress, for example 0 on a fresh seek bar.
     */
    private void initBeauty() {
        int beautyValue = SharedPreferenceUtils.getBeautyValueNew(getContext());
        mSeekBar.setProgress(beautyValue);
        mTvPercent.setText(beautyValue + "");
        mListener.onBeautyChange(beautyValue);
    }

    /**
     * Returns early on rapid repeated clicks detected by FastClickUtil; otherwise it marks the
     * clicked view selected.
     */
    @Override
    public void onClick(View v) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        v.setSelected(true);
    }

    /**
     * Must be set before the view is created, because init and every seek bar change call
     * mListener without a null check.
     */
    public void setListener(BeautyListener listener) {
        mListener = listener;
    }
}
