/*
 * Font panel events: close, choose a font by index, and change fill color, outline visibility and
 * outline color.
 */
package com.aliyun.svideo.editor.view;

public interface OnCaptionFontClickListener {
    void onHide();

    void onChangeFont(int i);

    void onChangeColor(int id);

    void onChangeOutlineVisible(boolean isChecked);

    void onChangeOutlineColor(int id);
}
