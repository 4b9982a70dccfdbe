package com.fensavio.KJYVideoTool.callback;

/**
 * 注销页面相关操作回调，用于更新注销页面
 * */
public interface UnregisterListener {

    /**关闭用户协议界面*/
    void exit();
    /**下一步*/
    void policyNext();
    /**注销事件*/
    void unregister();
}
