/*
 * Sends exposure and click tracking requests. A dpm code or a caller's map gains the stored video
 * id and uuid, and becomes query parameters on a log host URL that the kjy.host system property
 * can override. The request gets a tku header when one is stored and is handed to the shared
 * OkHttp client. Stored values are read through the context passed to setContext.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;

import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;

import java.util.HashMap;

import okhttp3.Request;

public class KpmUtil {

    public static Context applicationContext;

    public static void setContext(Context context) {
        applicationContext = context;
    }


    public static void exposureLog(final HashMap<String, String> map) {
        AlivcOkHttpClient alivcOkHttpClient = AlivcOkHttpClient.getInstance();

        // withOtherValue adds entries to map itself, so the map passed to getExposure also carries
        // video_id and uuid.
        Request request = addHeader(new Request.Builder().url(alivcOkHttpClient.urlWithParam(System.getProperty("kjy.host", "https://log.appvendor.example") + "/embed/exposure", withOtherValue(map)))).build();
        alivcOkHttpClient.getExposure(request, map);
    }

    public static void clickLog(final HashMap<String, String> map) {
        AlivcOkHttpClient alivcOkHttpClient = AlivcOkHttpClient.getInstance();

        Request request = addHeader(new Request.Builder().url(alivcOkHttpClient.urlWithParam(System.getProperty("kjy.host", "https://log.appvendor.example") + "/embed/click", withOtherValue(map)))).build();
        alivcOkHttpClient.getClick(request, map);
    }

    /**
     * Adds the two entries in place and skips empty values. An exception in either lookup,
     * including a null value failing isEmpty, skips only that entry.
     */
    private static HashMap<String, String> withOtherValue(HashMap<String, String> hashMap) {
        try {
            String videoId = SharedPreferenceUtils.getVideoId(applicationContext);
            if (!videoId.isEmpty()) {
                hashMap.put("video_id", videoId);
            }
        } catch (Exception e) {

        }
        try {
            String uuid = UuidMd5Tool.getUuid();
            if (!uuid.isEmpty()) {
                hashMap.put("uuid", uuid);
            }
        } catch (Exception e) {

        }

        return hashMap;
    }

    public static void exposureDpm(String dpm) {
        exposureLog(getRequestMap(dpm));
    }

    public static void clickDpm(String dpm) {
        clickLog(getRequestMap(dpm));
    }

    /**
     * Raw map holding a single dpm entry. exposureDpm and clickDpm pass it on, and it then gains
     * video_id and uuid.
     */
    public static HashMap getRequestMap(String dpm) {
        HashMap map = new HashMap();
        map.put("dpm", dpm);
        return map;
    }

    /**
     * Sets the tku header only for a non-null, non-empty stored value. Otherwise the builder is
     * returned unchanged.
     */
    private static Request.Builder addHeader(Request.Builder builder) {
        String tku = SharedPreferenceUtils.getTku(applicationContext);
        if (tku != null && !tku.isEmpty()) {
            return builder.header("tku", tku);

        } else {
            return builder;
        }

    }
}
