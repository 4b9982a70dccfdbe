/*
 * Failure view actions: leave the caption panel, or retry caption recognition.
 */
package com.aliyun.svideo.editor.view;

public interface OnCaptionFailedClickListener {
    void onQuit();

    void onRestart();
}
