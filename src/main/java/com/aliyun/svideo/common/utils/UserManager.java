/*
 * Holds one process-wide UserBean with an avatar, a nickname and a vip flag, created lazily by the
 * first getInstance call. Setters change that shared bean, so every caller sees the same values.
 */
package com.aliyun.svideo.common.utils;

public class UserManager {

    private static volatile UserBean instance;

    /**
     * Double-checked locking on the class, with the volatile field, gives concurrent first callers
     * a single instance.
     */
    public static  UserBean getInstance() {
        if(instance==null) {
            synchronized (UserManager.class){
                if(instance==null) {
                    instance = new UserBean();
                }
            }
        }
        return instance;
    }

    /**
     * vip starts false, and avatar and nickName start null until they are set.
     */
    public static class UserBean {

        //头像图片地址
        private String avatar;
        //昵称
        private String nickName;

        private boolean vip = false;

        public void setVip(boolean vip){
            this.vip=vip;
        }
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }


        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean getVip(){
            return vip;
        }

        @Override
        public String toString() {
            return "UserBean{" +
                    "avatar='" + avatar + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", vip=" + vip +
                    '}';
        }
    }

}
