// Stand-in for the WeChat open SDK's API (com.tencent.mm.opensdk.openapi.IWXAPI), a sign-in service.
// A run plays WeChat's part by starting WXEntryActivity with an intent holding the extras
// EXTRA_AUTH_ERR_CODE ("wxapi_auth_errcode", int, 0 = success) and EXTRA_AUTH_CODE
// ("wxapi_auth_code", String, the auth code); handleIntent turns them into a SendAuth.Resp.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {

    public static final String EXTRA_AUTH_ERR_CODE = "wxapi_auth_errcode";
    public static final String EXTRA_AUTH_CODE = "wxapi_auth_code";

    /** 最近一次发给微信的请求，没有发过时为 null */
    public BaseReq lastReq;

    IWXAPI() {
    }

    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * Calls handler.onResp with a SendAuth.Resp when the intent carries EXTRA_AUTH_ERR_CODE;
     * returns false, calling nothing, otherwise.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_AUTH_ERR_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_AUTH_ERR_CODE, -1);
        resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
        handler.onResp(resp);
        return true;
    }

    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }
}
