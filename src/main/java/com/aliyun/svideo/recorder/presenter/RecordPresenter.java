/*
 * Requests inscription info through the inherited get helper of BasePresenter.
 */
package com.aliyun.svideo.recorder.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.recorder.modal.InscriptionModal;

import java.util.HashMap;

public class RecordPresenter extends BasePresenter {

    public RecordPresenter(){

    }

    /**
     * The map supplies the request parameters, and InscriptionModal is the type passed for the
     * result delivered to the callback.
     */
    public void requestInscriptionInfo(AlivcOkHttpClient.HttpCallBack<InscriptionModal> httpCallBack, HashMap<String,String> map){
        get("/kjy/video/app/template/prompter",map,InscriptionModal.class,httpCallBack);
    }
}
