/*
 * Requests animation details for the crop screen with one GET to the template animation detail
 * path, passing the caller's query parameters and parsing the response into AnimationModal for the
 * callback.
 */
package com.aliyun.svideo.crop.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.crop.bean.AnimationModal;

import java.util.HashMap;

public class CropPresenter extends BasePresenter {

    /**
     * 网络请求 获取动画详情
     *
     * @param callBack      请求回调
     * @param requestParams 请求参数
     */
    public void requestAnimationDetail(AlivcOkHttpClient.HttpCallBack<AnimationModal> callBack,
                                       HashMap<String, String> requestParams) {
        get("/kjy/video/app/template/animation/detail", requestParams, AnimationModal.class, callBack);
    }

}
