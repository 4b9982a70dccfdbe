/*
 * Single-method callback interface; implementers handle the decline action through disagree.
 */
package com.fensavio.KJYVideoTool.callback;

public interface RegisterPrivateCallBack{
    /**不同意协议按钮的点击事件的回调*/
    void disagree();
}
