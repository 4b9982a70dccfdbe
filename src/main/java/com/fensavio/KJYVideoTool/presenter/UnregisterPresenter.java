/*
 * Issues the two account-closing requests through BasePresenter: a GET to the subscription check
 * path and a POST to the logout path, each handing its parsed result to the caller's callback.
 */
package com.fensavio.KJYVideoTool.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;

import java.util.List;

public class UnregisterPresenter extends BasePresenter {

    /**请求检查是否公号关注*/
    public void requestSubscriptions(AlivcOkHttpClient.HttpCallBack<List<String>> httpCallBack){
        String url = "/kjy/video/app/logout/getAllSubscribeOA";
        get(url,String.class,httpCallBack);
    }

    /**注销账号接口*/
    public void unregister(AlivcOkHttpClient.HttpCallBack<Boolean> httpCallBack){
        String url = "/kjy/video/app/logout";
        post(url, Boolean.class, httpCallBack);
    }
}
