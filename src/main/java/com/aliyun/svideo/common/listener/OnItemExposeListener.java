/*
 * Callback that reports whether the item at a given position has entered the visible area.
 */
package com.aliyun.svideo.common.listener;

public interface OnItemExposeListener {

    /**
     * 是否进入到可视区域
     */
    void onItemViewVisible(boolean visible, int position);

}
