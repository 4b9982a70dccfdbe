/*
 * Sends GET and POST requests through the shared AlivcOkHttpClient instance, joining each relative
 * url to a base host. The host is resolved lazily on the first request, from the system property
 * kjy.host or else UrlConfig.BASE_HOST.
 */
package com.aliyun.svideo.common.base;

import android.content.Context;

import com.aliyun.svideo.common.config.UrlConfig;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;

import java.util.HashMap;

public class BasePresenter {
    private Context context;
    private AlivcOkHttpClient client;
    /**
     * An empty value means the host is not resolved yet. init fills it once.
     */
    private String baseHost = "";

    public BasePresenter() {
        client = AlivcOkHttpClient.getInstance();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void init() {
        // A non-empty host is kept for later calls. If the property is set to an empty string, the
        // host stays empty and is read again on each request.
        if (!baseHost.isEmpty()) return;
        baseHost = System.getProperty("kjy.host", UrlConfig.BASE_HOST);
    }

    public void get(String url, Class clazz, AlivcOkHttpClient.HttpCallBack httpBack) {
        init();
        client.get(baseHost + url, httpBack, clazz);
    }

    public void get(String url, HashMap<String, String> params, Class clazz, AlivcOkHttpClient.HttpCallBack httpBack) {
        init();
        client.get(baseHost + url, params, httpBack, clazz);
    }

    public void post(String url, HashMap<String, String> params, Class clazz, AlivcOkHttpClient.HttpCallBack httpBack) {
        init();
        client.post(baseHost + url, params, httpBack, clazz);
    }

    public void post(String url, Class clazz, AlivcOkHttpClient.HttpCallBack httpBack) {
        // Passes an empty map rather than null, so the client receives no parameters.
        post(url, new HashMap<String, String>(), clazz, httpBack);
    }
}
