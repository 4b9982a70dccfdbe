// Stand-in for the video player SDK's info codes (com.aliyun.player.bean.InfoCode).
package com.aliyun.player.bean;

public enum InfoCode {
    LoopingStart, AutoPlayStart, CurrentPosition
}
