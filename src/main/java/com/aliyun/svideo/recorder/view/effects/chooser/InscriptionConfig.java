package com.aliyun.svideo.recorder.view.effects.chooser;

/**
 * 对于字幕控制的相关设置
 * */
public class InscriptionConfig {
    // 字幕大小可控制的最大值
    public final static int MAX_FONT_VALUE = 100;
    // 字幕所占区域可控制的最大值
    public final static int MAX_REGION_VALUE = 100;
    // 字幕滚动速度可控制的最大值
    public final static int MAX_SCROLL_SPEED_VALUE = 25;
    // 字幕滚动速度可控制的最小真实值（即arSeek传值）
    public final static int MIN_SCROLL_SPEED_REAL_VALUE = 10;
}
