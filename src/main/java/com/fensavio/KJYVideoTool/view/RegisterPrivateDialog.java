/*
 * Shows a privacy notice the user must accept or reject: agreeing saves an agreed flag in shared
 * preferences and closes the dialog, while the disagree button and the back key both hand control
 * to the callback without closing it. Tapping the notice text opens the web view activity on the
 * privacy page. Touches outside the dialog do not close it.
 */
package com.fensavio.KJYVideoTool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.RegisterPrivateCallBack;
import com.fensavio.KJYVideoTool.ui.activity.WebViewActivity;

/**
 * 注册隐私协议弹窗
 */
public class RegisterPrivateDialog extends Dialog {

    private TextView tv;

    private Button btDisagree, btAgree;

    private RegisterPrivateCallBack callBack;

    public RegisterPrivateDialog(Context context, RegisterPrivateCallBack callback) {
        super(context);
        this.callBack = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_register_private, null, false);
        tv = view.findViewById(R.id.register_private_dialog_tv);
        btDisagree = view.findViewById(R.id.register_private_dialog_bt_disagree);
        btAgree = view.findViewById(R.id.register_private_dialog_bt_agree);
        setContentView(view);
        initView();
        initListener();
    }

    private void initView() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.alivc_common_bg_transparent);
        window.setGravity(Gravity.CENTER);
        // Outside taps cannot cancel the dialog, leaving the two buttons and the back key as the
        // user's choices.
        setCanceledOnTouchOutside(false);

        tv.setText(Html.fromHtml("为了更好的服务您，请详细阅读集客跟拍助手<font color='#0a53f0'>《隐私协议》</font>条款"));
    }

    private void initListener() {
        btDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss; the callback decides what happens next.
                callBack.disagree();
            }
        });

        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreed flag is written first, then the dialog closes; no callback method is
                // called on agreement.
                SharedPreferenceUtils.setSharePrivateAgreeStatus(getContext(),true);
                dismiss();
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The type extra tells WebViewActivity which page to load, here the privacy page.
                intent.putExtra(SchemeConfig.TYPE, SchemeConfig.PRIVATE);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        callBack.disagree();
    }
}
