/*
 * Callbacks that ask the caption panel's host to hide it or show the paster bar.
 */
package com.aliyun.svideo.editor.view;

public interface OnBottomCaptionClickListener {

    void onHideCaption();

    void onShowPasterViewBar();

}
