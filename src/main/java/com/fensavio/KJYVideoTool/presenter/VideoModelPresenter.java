/*
 * Fetches one video template's detail by sending its id as the only query parameter and reading
 * the response as VideoTemplateModel.
 */
package com.fensavio.KJYVideoTool.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.fensavio.KJYVideoTool.model.VideoTemplateModel;

import java.util.HashMap;

public class VideoModelPresenter extends BasePresenter {

    public void request(String id, AlivcOkHttpClient.HttpCallBack<VideoTemplateModel> httpCallBack) {
        HashMap<String,String > map = new HashMap<>(1);
        map.put("id", id);
        get("/kjy/video/app/template/detail", map, VideoTemplateModel.class, httpCallBack);
    }
}
