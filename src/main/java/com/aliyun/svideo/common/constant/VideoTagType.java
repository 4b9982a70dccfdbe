/*
 * Assigns integer codes to three template kinds: common 1, animated 2, single image 3.
 */
package com.aliyun.svideo.common.constant;

public class VideoTagType {

    /**
     * 通用模版
     */
    public static int COMMON = 1;
    /**
     * 动图模版
     */
    public static int ANIMATION = 2;
    /**
     * 单图模版
     */
    public static int IMAGE = 3;
}
