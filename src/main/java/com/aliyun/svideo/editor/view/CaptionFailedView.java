/*
 * Layout with a tip text and one button, shown when caption recognition does not produce captions.
 * setCaptionState stores a state and chooses between two text and background sets: state 5 gets
 * one set and every other value gets the other. A click uses that same state to call onRestart or
 * onQuit on the listener, which must be set before any click.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.editor.R;

public class CaptionFailedView extends LinearLayout implements View.OnClickListener {

    // caption state value for a failed recognition
    private static final int CAPTION_STATE_FAILED = 5;

    private OnCaptionFailedClickListener mListener;

    private TextView mText;
    private TextView mBtn;

    /**
     * Defaults to 0, so clicks go to onQuit until setCaptionState is called.
     */
    private int currentCaptionState;

    public CaptionFailedView(Context context) {
        this(context, null);
    }

    public CaptionFailedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionFailedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.caption_failed_view, this);
        mText = (TextView) findViewById(R.id.text);
        mBtn = (TextView) findViewById(R.id.btn);

        initListener();
    }

    private void initListener() {
        mBtn.setOnClickListener(this);
    }

    /**
     * Only state 5 selects the first branch; every other value shares the second.
     */
    private void updateView() {
        if (currentCaptionState == CAPTION_STATE_FAILED) {
            mText.setText("\u8bc6\u522b\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8bc6\u522b\u5b57\u5e55");
            mBtn.setText("\u91cd\u65b0\u8bc6\u522b");
            mBtn.setBackground(getResources().getDrawable(R.drawable.caption_color_346aff_btn_bg));
        } else {
            mText.setText("\u6ca1\u6709\u8bc6\u522b\u5230\u5185\u5bb9\uff0c\u8bf7\u66f4\u6362\u89c6\u9891\u540e\u518d\u8bd5");
            mBtn.setText("\u9000\u51fa\u5b57\u5e55\u8bc6\u522b");
            mBtn.setBackground(getResources().getDrawable(R.drawable.caption_color_303440_btn_bg));
        }
    }

    /**
     * The text set here is overwritten by the next setCaptionState call.
     */
    public void updateTipText(String text) {
        mText.setText(text);
    }

    @Override
    public void onClick(View view) {
        if (currentCaptionState == CAPTION_STATE_FAILED) {
            // The click report is sent only on the restart path.
            KpmUtil.clickDpm("218.11.6.0");
            mListener.onRestart();
        } else {
            mListener.onQuit();
        }
    }

    public void setOnCaptionFailedClickListener(OnCaptionFailedClickListener mListener) {
        this.mListener = mListener;
    }

    public void setCaptionState(int state) {
        currentCaptionState = state;
        updateView();
    }

}
