/*
 * Shows the about page: onCreate wires five clickable views, and one onClick switch sends them to
 * go back, open WebViewActivity with the user or privacy type, open UnregisterActivity, or confirm
 * logout. The stored tku decides whether the logout and unregister entries appear at all.
 * Confirming logout clears it, hides both entries and broadcasts a logout action for other
 * components. Page views and clicks are recorded through KpmUtil.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.svideo.common.config.DialogType;
import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.fensavio.KJYVideoTool.R;

/**关于界面*/
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    /**返回按钮*/
    private ImageButton ibBack;
    /**用户协议*/
    private FrameLayout flUserAgreement;
    /**隐私协议*/
    private FrameLayout flPrivatePolicy;
    /**注销账号*/
    private FrameLayout flUnregister;
    /**版本号*/
    private TextView tvVersionCode;
    /**退出登录View*/
    private FrameLayout logoutView;
    /**退出登录弹窗*/
    private AlivcCustomAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the width adaptation is in place when the layout is
        // inflated.
        ScreenAdapterUtils.adapterWidth(this,this.getApplication());

        // Requests dark status bar icons (light status bar mode) for this page.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_about);
        ibBack = findViewById(R.id.about_ib_back);
        flUserAgreement = findViewById(R.id.about_fl_user_agreement);
        flPrivatePolicy = findViewById(R.id.about_fl_private_policy);
        flUnregister = findViewById(R.id.about_fl_unregister);
        tvVersionCode = findViewById(R.id.about_tv_version_code);
        logoutView = findViewById(R.id.logout_view);

        // An empty tku is what the logout confirm below writes, so it hides logout and unregister;
        // the value must not be null, as isEmpty is called on it.
        String tku = SharedPreferenceUtils.getTku(this);
        if (tku.isEmpty()) {
            logoutView.setVisibility(View.GONE);
            flUnregister.setVisibility(View.GONE);
        }
        tvVersionCode.setText(getResources().getText(R.string.version_code) + " 1.8.0");
        initListener();
    }

    /**
     * Recorded in onResume rather than onCreate so the exposure is logged every time the page
     * comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //关于页面的曝光埋点
        KpmUtil.exposureDpm("218.7.0.0");
    }

    private void initListener(){
        ibBack.setOnClickListener(this);
        flUserAgreement.setOnClickListener(this);
        flPrivatePolicy.setOnClickListener(this);
        flUnregister.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Dispatch by view ID; each case opens its target and records its own click code.
       switch (v.getId()){
           case R.id.about_ib_back:
               onBackPressed();
               break;
            case R.id.about_fl_user_agreement:
                // Both agreement rows open WebViewActivity and differ only in the
                // SchemeConfig.TYPE extra: USER here, PRIVATE below.
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra(SchemeConfig.TYPE, SchemeConfig.USER);
                startActivity(intent);
                //关于页面的用户协议点击埋点
                KpmUtil.clickDpm("218.7.2.0");
               break;
            case R.id.about_fl_private_policy:
                Intent intent_p = new Intent(this,WebViewActivity.class);
                intent_p.putExtra(SchemeConfig.TYPE, SchemeConfig.PRIVATE);
                startActivity(intent_p);
                //关于页面的隐私协议点击埋点
                KpmUtil.clickDpm("218.7.3.0");
                break;
            case R.id.about_fl_unregister:
                Intent intent_unregister = new Intent(this,UnregisterActivity.class);
                //关于页面的注销点击埋点
                KpmUtil.clickDpm("218.7.4.0");
                startActivity(intent_unregister);
                break;
            case R.id.logout_view:
                // The dialog is built once on the first logout tap and reused afterwards; both
                // buttons only hide it, so the next tap shows the same instance.
                if (dialog == null) {
                    dialog = new AlivcCustomAlertDialog.Builder(this)
                            .setNoTitle(true)
                            .setDialogType(DialogType.DELETE)
                            .setMessage("是否退出登录？")
                            .setDialogClickListener("确认", "取消", new AlivcCustomAlertDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    dialog.hide();
                                    // 清空tku，并修改UI
                                    SharedPreferenceUtils.setTku(AboutActivity.this, "");
                                    logoutView.setVisibility(View.GONE);
                                    flUnregister.setVisibility(View.GONE);
                                    // Broadcasts the logout action string so receivers elsewhere
                                    // can react; the intent carries no extras.
                                    Intent intent = new Intent("com.fensavio.KJYVideoTool.logout");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onCancel() {
                                    dialog.hide();
                                }
                            }).create();
                }
                // Shown on every tap, whether the dialog was just built or reused.
                dialog.show();
                KpmUtil.clickDpm("218.7.1.0");
               default: break;
           }
    }
}
