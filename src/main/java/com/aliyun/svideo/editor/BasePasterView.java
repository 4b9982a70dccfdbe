/*
 * Contract for editing-area views that can show and hide themselves on request.
 */
package com.aliyun.svideo.editor;

/**
 * 编辑区域控制显隐的基类接口
 */
public interface BasePasterView {

    void showSelf();

    void hideSelf();

}
