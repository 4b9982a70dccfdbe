/*
 * Wraps two GET requests, each sent through a new BasePresenter. sendUserInfo copies the returned
 * avatar, nick name and VIP flag into the UserManager bean and then notifies its listener.
 * sendUserCheck passes the returned boolean to its listener and, on false, overwrites the saved
 * tku. Both error callbacks are empty, so a failed request never reaches either listener.
 */
package com.fensavio.KJYVideoTool.utils;

import com.aliyun.svideo.common.base.BasePresenter;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.UserManager;
import com.fensavio.KJYVideoTool.MutiApplication;
import com.fensavio.KJYVideoTool.model.UserModal;
import com.fensavio.KJYVideoTool.view.UserInfoListener;

public class UserUtils {

    public static final void sendUserInfo(final UserInfoListener listener){
        BasePresenter basePresenter=new BasePresenter();
        basePresenter.get("/kjy/video/app/login/userInfo", UserModal.class, new AlivcOkHttpClient.HttpCallBack<UserModal>() {
            @Override
            public void onSuccess(BaseModel<UserModal> baseModel) {

                UserModal userModal=baseModel.getData();

                // A null payload stops here, so neither UserManager nor the listener is touched.
                if(userModal==null){
                    return;
                }

                // Only these three fields are copied into the shared bean, and this happens before
                // the listener runs.
                UserManager.UserBean userBean= UserManager.getInstance();
                userBean.setAvatar(userModal.getAvatar());
                userBean.setNickName(userModal.getNickName());
                userBean.setVip(userModal.getVip());

               listener.onGetUserInfoCallback();

            }

            @Override
            public void onError(String errMsg) {

            }
        });



    }

    public static final void sendUserCheck(final LoginCheckListener listener){

        BasePresenter basePresenter=new BasePresenter();
        basePresenter.get("/kjy/video/app/login/check", Boolean.class, new AlivcOkHttpClient.HttpCallBack<Boolean>() {
            @Override
            public void onSuccess(BaseModel<Boolean> baseModel) {

                // The listener sees the result before any stored state changes.
                listener.checkSuccess(baseModel.getData().booleanValue());

                // On a false check, the tku preference is overwritten with an empty string.
                if(!baseModel.getData().booleanValue()){
                    SharedPreferenceUtils.setTku(MutiApplication.getContext(),"");
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });

    }
}
