/*
 * Holds string keys for the unregistered, user and private link kinds plus an extra key named
 * TYPE. Three static getters each return a fixed short link: one for private deployment, one for
 * unregistered users and one for ordinary tku users.
 */
package com.aliyun.svideo.common.config;

public class SchemeConfig {

    public static final String UNREGISTER = "UNREGISTER";

    public static final String USER = "USER";

    public static final String PRIVATE = "PRIVATE";

    public static final String TYPE = "SchemeExtra_TYPE";

    /**
     * 获取私有部署链接
     */
    public static String getPrivateUrl() {
        return "https://s.appvendor.example/s/Kt31MTEzODk5OTE";
    }

    /**
     * 获取未注册用户链接
     */
    public static String getUnregisterUrl() {
        return  "https://s.appvendor.example/s/Kt31MTEzOTAwMDc";
    }

    /**
     * 获取普通tku用户链接
     */
    public static String getUserUrl() {
        return "https://s.appvendor.example/s/Kt31MTEzODk5OTk";
    }
}
