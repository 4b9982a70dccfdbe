package com.fensavio.KJYVideoTool.callback;

/**
 * 首页列表回调
 */
public interface MainPageCallBack {

    /**请求某个分类的第page页*/
    void requestMoreItem(String tabId, int page);
    /**列表离开顶部*/
    void scrollDown();
    /**列表回到顶部*/
    void scrollTop();
}
