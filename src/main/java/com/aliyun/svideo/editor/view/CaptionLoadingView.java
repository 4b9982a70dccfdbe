/*
 * A loading panel with an animated image and a cancel button. The image is the common_loading
 * mipmap, loaded centre-cropped through ImageLoaderImpl when the view is built. Pressing cancel
 * calls onHideCaption on the registered listener and passes a fixed code to KpmUtil.clickDpm.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.aliyun.svideo.editor.R;

public class CaptionLoadingView extends LinearLayout implements View.OnClickListener{
    private TextView mCancelBtn;
    private OnCancelClickListener mListener;
    private ImageView mImage;

    public CaptionLoadingView(Context context) {
        this(context, null);
    }

    public CaptionLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.caption_loading_view, this);
        mCancelBtn = (TextView) findViewById(R.id.loading_cancel);
        mImage = (ImageView) findViewById(R.id.loading_image);
        initListener();
        // Loaded once at construction, so the image is already showing whenever the panel is made
        // visible.
        new ImageLoaderImpl().loadImage(getContext(), com.aliyun.svideo.common.R.mipmap.common_loading, new ImageLoaderOptions.Builder().centerCrop().build()).into(mImage);
    }

    private void initListener() {
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Package-private, so only classes in this package can register. onClick calls the listener
     * without a null check, so it must be set before cancel can be pressed.
     */
    void setOnCancelClickListener(OnCancelClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loading_cancel) {
            mListener.onHideCaption();
            KpmUtil.clickDpm("218.11.1.0");
        }
    }

    public interface OnCancelClickListener {
        void onHideCaption();
    }
}
