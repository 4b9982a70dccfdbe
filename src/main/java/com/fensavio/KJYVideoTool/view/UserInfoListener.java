package com.fensavio.KJYVideoTool.view;

/**
 * 获取用户信息后的监听器
 */
public interface UserInfoListener {
    /**
     * 获取信息
     */
    void onGetUserInfoCallback();
}
