/*
 * Click callback that carries the caption item the user selected.
 */
package com.aliyun.svideo.editor.view;

import com.aliyun.svideo.editor.modal.CaptionTextModal;

public interface OnCaptionMainItemClickListener {
    void onItemClick(CaptionTextModal modal);
}
