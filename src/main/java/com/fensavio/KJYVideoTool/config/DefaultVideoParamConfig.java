package com.fensavio.KJYVideoTool.config;

/**
 * Default recording parameters handed to AlivcRecordInputParam.Builder.
 */
public class DefaultVideoParamConfig {

    public static class Recorder {
        /**
         * 视频质量：1 高
         */
        public static final int VIDEO_QUALITY = 1;
        /**
         * 编码方式：0 H.264
         */
        public static final int VIDEO_CODEC = 0;
    }
}
