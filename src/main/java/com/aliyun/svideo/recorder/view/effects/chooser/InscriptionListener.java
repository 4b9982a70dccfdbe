/*
 * Receives inscription font and region values and requests to close the chooser.
 */
package com.aliyun.svideo.recorder.view.effects.chooser;

public interface InscriptionListener {
    void onHide();
    void onFontChange(int value);
    void onRegionChange(int value);
}
