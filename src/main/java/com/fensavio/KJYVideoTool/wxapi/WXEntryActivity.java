/*
 * Receives the WeChat authorization result delivered to this activity, exchanges the returned auth
 * code for a login token through the presenter, and then closes. onCreate builds the presenter and
 * the shared login callback in initHttp before handing the launching intent to the SDK, which
 * reports back through onResp. On success onResp passes the code to getAccessToken, and the reply
 * arrives on loginCallback. A good reply stores the token, shows a toast and sends a login
 * broadcast, while every failure path goes through doLoginFail, which shows a failure toast,
 * records a click event and finishes.
 */
package com.fensavio.KJYVideoTool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.recorder.util.FixedToastUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.config.WxConfig;
import com.fensavio.KJYVideoTool.model.LoginModal;
import com.fensavio.KJYVideoTool.presenter.WxEntryPresenter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信登录页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * SDK handle created in onCreate and reused by onNewIntent to send later intents to this same
     * handler.
     */
    private IWXAPI api;
    private WxEntryPresenter mPresent;
    private AlivcOkHttpClient.HttpCallBack<LoginModal> loginCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_wx_entry);

        // initHttp runs first so that mPresent and loginCallback already exist by the time onResp
        // reaches getAccessToken.
        try {
            initHttp();

            api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, true);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup is reported as a login failure, which also closes the
            // activity.
            doLoginFail();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // An errCode of 0 is the SDK's success code; any other code, such as a cancel or a denial,
        // is treated as a failed login.
        if (resp.errCode != 0) {
            doLoginFail();
        } else {
            String code = null;
            try {
                // The cast fails when the response is not an authorization response; that case
                // closes quietly, without the failure toast.
                code = ((SendAuth.Resp) resp).code;
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
            getAccessToken(code);
        }
    }

    private void doLoginFail() {
        FixedToastUtils.show(WXEntryActivity.this, "微信登录失败");
        KpmUtil.clickDpm("218.8.2.1");
        finish();
    }

    private void getAccessToken(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("appId", WxConfig.APP_ID);
        // The presenter sends the code and app id, and its result comes back on loginCallback,
        // either onError or onSuccess.
        mPresent.requestAuth(loginCallback, params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents that arrive while the activity already exists go through the same onResp path as
        // the first one.
        boolean result = api.handleIntent(intent, this);
        finish();
        if (!result) {
            finish();
        }
    }

    /**
     * 设置网络请求
     */
    private void initHttp() {
        mPresent = new WxEntryPresenter();

        loginCallback = new AlivcOkHttpClient.HttpCallBack<LoginModal>() {

            @Override
            public void onError(String msg) {
                doLoginFail();
            }

            @Override
            public void onSuccess(BaseModel<LoginModal> model) {
                // The token is saved before the broadcast is sent, so listeners of the login
                // action find it already stored; this expects getData() to be non-null.
                SharedPreferenceUtils.setTku(WXEntryActivity.this, model.getData().getTku());

                FixedToastUtils.show(WXEntryActivity.this, "微信登录成功");
                KpmUtil.exposureDpm("218.8.1.1");

                Intent intent = new Intent("com.fensavio.KJYVideoTool.login");
                sendBroadcast(intent);
                finish();
            }
        };
    }
}
