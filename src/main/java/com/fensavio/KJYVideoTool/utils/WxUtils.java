/*
 * Starts a WeChat authorization login by sending a SendAuth request through the given IWXAPI.
 */
package com.fensavio.KJYVideoTool.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信相关操作
 */
public class WxUtils {

    /**
     * 发起微信授权登录，结果由WXEntryActivity接收
     */
    public static void doLogin(Activity activity, IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the package name plus a suffix, so com.example gives com.example_wx_login.
        req.state = activity.getPackageName() + "_wx_login";
        api.sendReq(req);
    }
}
