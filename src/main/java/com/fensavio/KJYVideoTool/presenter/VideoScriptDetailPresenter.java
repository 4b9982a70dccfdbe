/*
 * Wraps three template endpoints with BasePresenter helpers, each forwarding the caller's query
 * map: detail is fetched with GET and parsed as VideoScriptModal, while save and reset are POSTs
 * whose results parse as Boolean and String. Results reach the caller only through the supplied
 * callback.
 */
package com.fensavio.KJYVideoTool.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.fensavio.KJYVideoTool.model.VideoScriptModal;

import java.util.HashMap;

/**视频脚本详情页面的网络请求类*/
public class VideoScriptDetailPresenter extends BasePresenter {

    /**获取模版详情*/
    public void requestDetail(HashMap<String, String> query, AlivcOkHttpClient.HttpCallBack<VideoScriptModal> httpCallBack){
        String url = "/kjy/video/app/template/custom/detail";
        get(url,query,VideoScriptModal.class,httpCallBack);
    }

    /**保存模版*/
    public void requestSave(HashMap<String, String> query, AlivcOkHttpClient.HttpCallBack<Boolean> httpCallBack){
        String url = "/kjy/video/app/template/custom/save";
        post(url, query, Boolean.class, httpCallBack);
    }

    /**重置模版*/
    public void requestReset(HashMap<String, String> query, AlivcOkHttpClient.HttpCallBack<String> httpCallBack){
        String url = "/kjy/video/app/template/custom/reset";
        post(url, query, String.class, httpCallBack);
    }
}
