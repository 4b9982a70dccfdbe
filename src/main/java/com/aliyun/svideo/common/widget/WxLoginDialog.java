/*
 * Shows a bottom-anchored login sheet in which a confirm tap reaches the listener only after the
 * user has ticked the agreement selector. The Builder inflates the layout, sets window gravity and
 * animation, runs initView, then attaches the listener. Without the tick, confirm shows a tip that
 * a Timer hides three seconds later. The hide is posted through a Handler because Timer tasks run
 * on the timer's own thread. Taps on the two agreement titles in the text pass a SchemeConfig page
 * key to onJump.
 */
package com.aliyun.svideo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.R;
import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.DensityUtils;
import com.aliyun.svideo.common.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WxLoginDialog extends Dialog implements View.OnClickListener {
    private LinearLayout cancelBtn;
    private LinearLayout confirmBtn;
    private TextView privateText;
    private FrameLayout privateTip;
    private LinearLayout privateSelector;
    /**
     * Holds the pending hide of privateTip; it is null when nothing is scheduled, and only one is
     * kept at a time.
     */
    private Timer mTimer = null;
    /**
     * Mirrors the selected state of privateSelector; confirm passes through only when this is
     * true.
     */
    private boolean isPrivateSelected = false;
    private OnDialogClickListener mDialogClickListener;

    /**
     * Built with no Looper argument, so it posts to the thread that constructed the dialog.
     */
    private Handler mHandler = new Handler();

    public WxLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public WxLoginDialog(Context context) {
        this(context, R.style.ConnerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window span the full width, so the bottom sheet fills the screen edge to edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must run after setContentView, as create() does, or each findViewById here returns null.
     */
    private void initView() {
        cancelBtn = findViewById(R.id.cancel_action);
        confirmBtn = findViewById(R.id.confirm_action);
        privateSelector = findViewById(R.id.private_selector);
        privateTip = findViewById(R.id.private_tip);
        int screenWidth = ScreenUtils.getRealWidth(getContext());
        int tipWidth = DensityUtils.dip2px(getContext(), 333);
        // Centers the 333dp tip horizontally. For example, a 1080px-wide screen at density 3 gives
        // a tip of 999px and a left margin of (1080 - 999) / 2 = 40px.
        int marginLeft = (screenWidth - tipWidth) / 2;
        // Edits the tip's existing FrameLayout params object in place.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)privateTip.getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        layoutParams.bottomMargin = DensityUtils.dip2px(getContext(), 72);
        layoutParams.gravity = Gravity.BOTTOM;
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        privateSelector.setOnClickListener(this);
        privateText = findViewById(R.id.private_text);

        String info = "我已认真阅读，理解并同意《集客跟拍助手协议》《集客跟拍助手隐私政策》";
        SpannableStringBuilder builder = new SpannableStringBuilder(info);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onJump(SchemeConfig.USER);
                }
            }
        };
        ClickableSpan privateSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onJump(SchemeConfig.PRIVATE);
                }
            }
        };
        // The offsets count characters in info: 12 is the first bracket of the first title and 22
        // is the start of the second, which runs to the end at 34. Any change to the text needs
        // these four ranges changed to match.
        builder.setSpan(userSpan, 12, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privateSpan, 22, 34,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#346AFF")),
                12, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#346AFF")),
                22, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        privateText.setMovementMethod(LinkMovementMethod.getInstance());
        privateText.setText(builder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, confirm does nothing at all, not even show the tip.
        if (id == R.id.confirm_action) { //确定
            if (mDialogClickListener != null) {
                if (isPrivateSelected) {
                    mDialogClickListener.onConfirm();
                    dismiss();
                } else {
                    privateTip.setVisibility(View.VISIBLE);
                    // Each tap without the tick restarts the three-second countdown rather than
                    // stacking timers.
                    timeout();
                }
            }

        } else if (id == R.id.cancel_action) { //取消
            // The dialog is dismissed before onCancel runs, so the listener sees it already
            // closing.
            dismiss();
            if (mDialogClickListener != null)
                mDialogClickListener.onCancel();

        } else if (id == R.id.private_selector) {
            if (isPrivateSelected) {
                privateSelector.setSelected(false);
                isPrivateSelected = false;
            } else {
                privateSelector.setSelected(true);
                isPrivateSelected = true;
            }
        }
    }

    private void timeout() {
        // Cancels any earlier countdown so that only the newest tap decides when the tip
        // disappears.
        clearTimer();
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread, so the visibility change is
                // handed to mHandler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        privateTip.setVisibility(View.GONE);
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 3000);
    }

    private void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Hides the tip and drops any pending timer, so no hide runs once the dialog has left the
        // window.
        privateTip.setVisibility(View.GONE);
        clearTimer();
    }

    public interface OnDialogClickListener {
        void onCancel();
        void onConfirm();
        /**
         * Receives SchemeConfig.USER or SchemeConfig.PRIVATE, depending on which title was tapped.
         */
        void onJump(String page);
    }

    public static class Builder {
        private Context mContext;
        private OnDialogClickListener dialogClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public WxLoginDialog create() {
            WxLoginDialog dialog = new WxLoginDialog(mContext);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.wx_login_dialog, null);
            dialog.setContentView(layout);
            // The params are read after setContentView, once the view inflated with a null parent
            // has been attached.
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels;
            layout.setLayoutParams(params);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.Dialog_Animation);
            dialog.initView();
            // The listener is set after initView, which works because the spans and onClick read
            // the field only when tapped.
            dialog.mDialogClickListener = dialogClickListener;
            return dialog;
        }

        public Builder setDialogClickListener(OnDialogClickListener dialogClickListener) {
            this.dialogClickListener = dialogClickListener;
            return this;
        }
    }

}
