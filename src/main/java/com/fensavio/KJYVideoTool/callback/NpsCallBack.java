/*
 * Single-method callback interface; implementers react to the close action through exit.
 */
package com.fensavio.KJYVideoTool.callback;

public interface NpsCallBack {
    /**
     * 点击导航栏关闭按钮的回调
     * */
    void exit();
}
