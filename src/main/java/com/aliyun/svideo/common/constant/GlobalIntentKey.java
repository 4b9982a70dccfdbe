/*
 * Defines shared string keys, each equal to its own constant name, for the cropped audio path,
 * real video duration, video id, video type and animated photo frame.
 */
package com.aliyun.svideo.common.constant;

public class GlobalIntentKey {

    public static final String CROP_AUDIO_PATH = "CROP_AUDIO_PATH";

    public static final String REAL_VIDEO_DURATION = "REAL_VIDEO_DURATION";
    //视频id
    public static final String VIDEO_ID = "VIDEO_ID";

    public static final String VIDEO_TYPE = "VIDEO_TYPE";

    // 动图相框
    public static final String ANIMATION_PHOTO_FRAME = "ANIMATION_PHOTO_FRAME";


}
