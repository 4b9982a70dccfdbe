package com.fensavio.KJYVideoTool.model;

/**
 * Response model for the user info request in UserUtils.
 */
public class UserModal {
    private String avatar;
    private String nickName;
    private boolean vip;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean getVip() {
        return vip;
    }
}
