/*
 * Sends the login request: requestMap is POSTed to the login path and the response is parsed as a
 * LoginModal for the callback.
 */
package com.fensavio.KJYVideoTool.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.fensavio.KJYVideoTool.model.LoginModal;

import java.util.HashMap;

public class WxEntryPresenter extends BasePresenter {

    public void requestAuth(AlivcOkHttpClient.HttpCallBack<LoginModal> httpCallBack, HashMap<String,String> requestMap){
        String url = "/kjy/video/app/login";
        post(url,requestMap,LoginModal.class,httpCallBack);
    }
}
