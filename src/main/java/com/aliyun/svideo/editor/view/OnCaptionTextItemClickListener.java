/*
 * Text item click callback that passes an int choice and its text.
 */
package com.aliyun.svideo.editor.view;

public interface OnCaptionTextItemClickListener {

    void onItemClick(int currentChoose, String text);

}
