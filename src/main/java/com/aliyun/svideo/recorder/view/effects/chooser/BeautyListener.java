/*
 * Receives beauty level changes and requests to close the chooser.
 */
package com.aliyun.svideo.recorder.view.effects.chooser;

public interface BeautyListener {
    void onHide();
    void onBeautyChange(int value);
}
