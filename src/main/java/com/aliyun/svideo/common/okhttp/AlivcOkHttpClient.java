/*
 * Wraps one shared OkHttpClient for JSON calls that return a {code, message, data} envelope. The
 * get and post methods build a request and pass it to request. request adds the stored tku header,
 * sends the call asynchronously and parses the body in two passes through parse, typing data as
 * clazz or as List<clazz>. The result goes to onSuccess only when code is 200; every other outcome
 * goes to onError. Both callbacks are posted to the main-thread handler. The tracking calls
 * instead go through send, which ignores the result.
 */
package com.aliyun.svideo.common.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求封装：解析 {code, message, data} 结构，回调都在主线程
 */
public class AlivcOkHttpClient {

    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a
     * half-constructed instance.
     */
    private static volatile AlivcOkHttpClient instance;

    /**
     * A single client for every call lets OkHttp reuse its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The handler is bound to the main looper, so every HttpCallBack method runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static AlivcOkHttpClient getInstance() {
        if (instance == null) {
            synchronized (AlivcOkHttpClient.class) {
                if (instance == null) {
                    instance = new AlivcOkHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * clazz is the type that parse gives to the envelope's data: the element type when data is an
     * array, otherwise the type of the object itself.
     */
    public void get(String url, HttpCallBack httpCallBack, Class clazz) {
        request(new Request.Builder().url(url), httpCallBack, clazz);
    }

    public void get(String url, HashMap<String, String> params, HttpCallBack httpCallBack, Class clazz) {
        get(urlWithParam(url, params), httpCallBack, clazz);
    }

    /**
     * 参数以表单提交
     */
    public void post(String url, HashMap<String, String> params, HttpCallBack httpCallBack, Class clazz) {
        // An empty map sends an empty form body.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        request(new Request.Builder().url(url).post(body.build()), httpCallBack, clazz);
    }

    /**
     * Appends the map as encoded query parameters, e.g. "a?x=1&y=2".
     */
    public String urlWithParam(String url, HashMap<String, String> params) {
        // HttpUrl.parse returns null for a url it cannot parse, so such a url makes this line
        // throw NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * 曝光埋点，不关心结果；request 的 url 已带上 map 中的参数
     */
    public void getExposure(Request request, HashMap<String, String> map) {
        send(request);
    }

    /**
     * 点击埋点，不关心结果
     */
    public void getClick(Request request, HashMap<String, String> map) {
        send(request);
    }

    private void send(Request request) {
        // The call is fire-and-forget: both the failure and the response are dropped.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases the connection back to the pool, even though the
                // body is never read.
                response.close();
            }
        });
    }

    private void request(Request.Builder builder, final HttpCallBack httpCallBack, final Class clazz) {
        // The tku header is sent only when a non-empty value is stored.
        String tku = KpmUtil.applicationContext == null ? "" : SharedPreferenceUtils.getTku(KpmUtil.applicationContext);
        if (!tku.isEmpty()) {
            builder.header("tku", tku);
        }
        // The Callback methods run on OkHttp's background threads, which is why every result is
        // posted through handler.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as a timeout or no connection reach onError with the
                // exception's message.
                postError(httpCallBack, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final BaseModel model;
                try {
                    // The HTTP status is not checked: any body is parsed. Malformed JSON, or an
                    // empty body for which Gson returns null and parse then throws, ends up in the
                    // catch below as an error.
                    model = parse(response.body().string(), clazz);
                } catch (Exception e) {
                    postError(httpCallBack, e.getMessage());
                    return;
                } finally {
                    // finally closes the response on both paths, before any callback is posted.
                    response.close();
                }
                // A business failure forwards the server's message; for example
                // {"code":500,"message":"x"} produces onError("x").
                if (model.getCode() != 200) {
                    postError(httpCallBack, model.getMessage());
                    return;
                }
                // onSuccess gets the envelope whose data parse has already converted to clazz or
                // List<clazz>.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        httpCallBack.onSuccess(model);
                    }
                });
            }
        });
    }

    /**
     * data 为数组时解析为 List<clazz>，否则解析为 clazz；缺省或 null 时 data 为 null
     */
    private BaseModel parse(String body, Class clazz) {
        // The first pass keeps data as a raw JsonElement, so its shape can be checked before the
        // target type is chosen.
        BaseModel<JsonElement> model = gson.fromJson(body, new TypeToken<BaseModel<JsonElement>>() {
        }.getType());
        JsonElement data = model.getData();
        BaseModel result = model;
        if (data == null || data.isJsonNull()) {
            // Both a missing field and an explicit JSON null end as Java null.
            result.setData(null);
        } else if (data.isJsonArray()) {
            // For example, data [{...},{...}] with clazz X becomes a List<X> of two elements.
            result.setData(gson.fromJson(data, TypeToken.getParameterized(List.class, clazz).getType()));
        } else {
            result.setData(gson.fromJson(data, clazz));
        }
        return result;
    }

    private void postError(final HttpCallBack httpCallBack, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null message, for example from an exception without one, is passed on as "".
                httpCallBack.onError(message == null ? "" : message);
            }
        });
    }

    /**
     * T has to match the clazz passed with the call; parse assigns data without any type check.
     */
    public interface HttpCallBack<T> {

        void onSuccess(BaseModel<T> model);

        void onError(String msg);
    }
}
