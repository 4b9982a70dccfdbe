/*
 * Builds the GET requests behind the main screen through BasePresenter's get helper: the category
 * tabs, one page of templates for a category, the version check and the banners. Each method only
 * assembles query parameters. It then hands get the path, the model class the response is read as,
 * and the caller's callback.
 */
package com.fensavio.KJYVideoTool.presenter;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.fensavio.KJYVideoTool.model.BannerModel;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.model.TemplateModel;
import com.fensavio.KJYVideoTool.model.UpdateVersionModel;

import java.util.HashMap;
import java.util.List;

public class MainPresenter extends BasePresenter {

    /**
     * Sends no parameters; the result is typed as a list of TabModel items.
     */
    public void request(AlivcOkHttpClient.HttpCallBack<List<TabModel>> httpCallBack) {
        get("/kjy/video/app/classify/list",TabModel.class,httpCallBack);
    }

    public void requestContent(int pageIndex, String classificationId, AlivcOkHttpClient.HttpCallBack<TemplateModel> httpCallBack){
        HashMap<String,String> param = new HashMap<>();
        // The page number goes out as a decimal string, so page 2 becomes "2".
        param.put("pageIndex", pageIndex + "");
        // The page size is fixed at 20; MainPageFragment's scroll check multiplies the page number
        // by 20, so both places must change together.
        param.put("pageSize", "20");
        param.put("classificationId", classificationId);
        get("/kjy/video/app/template/list",param,TemplateModel.class,httpCallBack);
    }

    /**
     * Checks for a newer version than the given one; data is null when there is none.
     */
    public void requestUpdate(String version, AlivcOkHttpClient.HttpCallBack<UpdateVersionModel> httpCallBack) {
        HashMap<String,String> param = new HashMap<>();
        param.put("version", version);
        get("/kjy/video/app/version/check",param,UpdateVersionModel.class,httpCallBack);
    }

    /**
     * Loads the main page's banners, parsed as BannerModel items.
     */
    public void requestBanner(AlivcOkHttpClient.HttpCallBack<List<BannerModel>> httpCallBack) {
        get("/kjy/video/app/banner/list",BannerModel.class,httpCallBack);
    }
}
