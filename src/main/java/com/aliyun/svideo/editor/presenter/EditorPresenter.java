/*
 * Requests the photo frame list through the inherited get helper of BasePresenter.
 */
package com.aliyun.svideo.editor.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.editor.modal.PhotoFrameModal;

import java.util.HashMap;
import java.util.List;

public class EditorPresenter extends BasePresenter {

    public EditorPresenter(){

    }

    /**
     * The map carries the request parameters, PhotoFrameModal is the element type, and the
     * callback is typed for a List of PhotoFrameModal.
     */
    public void requestVideoPhotoFrame(AlivcOkHttpClient.HttpCallBack<List<PhotoFrameModal>> httpCallBack,HashMap<String,String> map){
        get("/kjy/video/app/template/getPhotoFrame",map,PhotoFrameModal.class,httpCallBack);
    }

}
