/*
 * Holds host roots and relative request paths that callers join by plain concatenation, as
 * BasePresenter does with BASE_HOST plus a path. Paths begin with a slash, so hosts carry no
 * trailing one.
 */
package com.aliyun.svideo.common.config;

/**
 * 全局请求连接配置
 */
public class UrlConfig {
    /**
     * 域名配置
     */
    public static final String BASE_HOST = "https://host.example";
    /**
     * CDN域名配置
     */
    public static final String BASE_CDN_HOST = "https://cdn.host.example";

    public static final String BASE_H5_HOST = "https://host.example";

    /**
     * BasePresenter reads only BASE_HOST, never this value.
     */
    public static final String BASE_HOST_TEST = "https://host.example";

    /**
     * 获取模板相关
     */
    public static final String VIDEO_PHOTO_FRAME_URL = "/kjy/video/app/template/getPhotoFrame";

    // 拍摄页文案提示分类列表
    public static final String TAB_LIST_URL = "/kjy/video/app/classify/list";
    // 拍摄页文案提示列表
    public static final String TAB_CONTENT_URL = "/kjy/video/app/template/list";
    // 获取录制文案提示详情
    public static final String RECORD_INSCRIPTION_INFO_URL = "/kjy/video/app/template/prompter";
    // 获取视频模板详情
    public static final String VIDEO_MODEL_URL = "/kjy/video/app/template/detail";
}
