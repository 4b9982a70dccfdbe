/*
 * Generic response envelope that Gson fills from JSON. Only data can be replaced after parsing,
 * which is how the client swaps raw JSON for the typed value.
 */
package com.aliyun.svideo.common.model;

/**
 * 接口返回的外层结构：code 为 200 表示成功，data 为业务数据
 */
public class BaseModel<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
