package com.aliyun.svideo.recorder.bean;

import java.io.Serializable;

/**
 * Recorder settings, handed to the recorder screen through its Intent.
 * resolutionMode: 0 360P, 1 480P, 2 540P, 3 720P (the short side); ratioMode: 0 3:4, 1 9:16,
 * 2 1:1; durations in ms; videoQuality: 0 (best) to 5 (smallest), picks the bitrate;
 * videoCodec: 0 H264, 1 HEVC; gop: key frame interval in seconds.
 */
public class AlivcRecordInputParam implements Serializable {

    private int resolutionMode;
    private int ratioMode;
    private int maxDuration;
    private int minDuration;
    private int videoQuality;
    /**
     * MediaRecorder has no key frame setter, so the platform's interval is used instead.
     */
    private int gop;
    private int videoCodec;

    public int getResolutionMode() {
        return resolutionMode;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getVideoCodec() {
        return videoCodec;
    }

    public static class Builder {
        private AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            param.ratioMode = ratioMode;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            param.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            param.minDuration = minDuration;
            return this;
        }

        public Builder setVideoQuality(int videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setVideoCodec(int videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
