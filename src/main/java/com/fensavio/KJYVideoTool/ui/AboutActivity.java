/*
 * Shows the about screen with a version label and three tappable rows. Back returns through
 * onBackPressed. The user agreement row and the private policy row each open WebViewActivity with
 * a different TYPE extra. This activity is the single click listener for all three rows, so
 * onClick tells them apart by view id.
 */
package com.fensavio.KJYVideoTool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.ui.activity.WebViewActivity;

/**
 * 关于页面
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private FrameLayout flUserAgreement;
    private TextView tvVersionCode;
    private FrameLayout flPrivatePolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status bar icons so they stay visible over a light screen background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_about);

        ibBack = findViewById(R.id.about_ib_back);
        flUserAgreement = findViewById(R.id.about_fl_user_agreement);
        flPrivatePolicy = findViewById(R.id.about_fl_private_policy);
        tvVersionCode = findViewById(R.id.about_tv_version_code);

        // The version number is a literal in this line, not read from the installed package, so
        // the label shows " 1.0.1" after the resource text until this line is edited.
        tvVersionCode.setText(getResources().getText(R.string.version_code) + " 1.0.1");

        initListener();
    }

    private void initListener() {
        ibBack.setOnClickListener(this);
        flUserAgreement.setOnClickListener(this);
        flPrivatePolicy.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The same intent is used by both web rows; only the TYPE extra put on it differs.
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (v.getId()) {
            case R.id.about_ib_back:
                this.onBackPressed();
                break;
            case R.id.about_fl_user_agreement:
                intent.putExtra(SchemeConfig.TYPE, SchemeConfig.USER);
                startActivity(intent);
                break;
            case R.id.about_fl_private_policy:
                // Passes the literal "SELF" as the TYPE value where the agreement row uses the
                // SchemeConfig.USER constant.
                intent.putExtra(SchemeConfig.TYPE, "SELF");
                startActivity(intent);
                break;
        }
    }
}
