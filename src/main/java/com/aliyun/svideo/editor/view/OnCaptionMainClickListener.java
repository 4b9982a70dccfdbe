/*
 * Main caption view actions: edit text, open the font panel, delete captions, or hide.
 */
package com.aliyun.svideo.editor.view;

import com.aliyun.svideo.editor.modal.CaptionTextModal;

public interface OnCaptionMainClickListener {
    void editText(CaptionTextModal modal);

    void editText();

    void editFont();

    void delete();

    void onHide();
}
