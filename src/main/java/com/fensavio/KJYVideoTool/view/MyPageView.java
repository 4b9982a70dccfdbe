/*
 * Builds the profile header from stored login state. An empty token from SharedPreferenceUtils
 * means logged out; otherwise the user held by UserManager is shown. The check runs once when the
 * view is inflated, and updateTopView is public so the host can run it again when that state
 * changes. Login taps are only forwarded to the host's LoginListener.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.UserManager;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.ui.activity.AboutActivity;

/**
 * Profile page. Its header shows a login entry when logged out, or the user's avatar and nickname;
 * below it an entry opens AboutActivity.
 */
public class MyPageView extends RelativeLayout {

    private View view;
    private View llLogin;
    private ImageView ivAvatar;
    private TextView tvNickname;
    /**
     * Supplied by the host through setLoginListener; the header only forwards taps to it.
     */
    private LoginListener loginListener;

    public MyPageView(Context context) {
        this(context,null);
    }

    public MyPageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyPageView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // Inflated into this RelativeLayout itself, so view and this hold the same children.
        view = LayoutInflater.from(context).inflate(R.layout.view_my_page,this);
        llLogin = view.findViewById(R.id.my_ll_login);
        ivAvatar = view.findViewById(R.id.my_iv_avatar);
        tvNickname = view.findViewById(R.id.my_tv_nickname);
        // The about entry needs no host wiring; it starts AboutActivity from this view's context.
        view.findViewById(R.id.my_ll_about).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AboutActivity.class));
            }
        });
        llLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setLoginListener is called.
                if (loginListener != null) {
                    loginListener.doLogin();
                }
            }
        });
        // Runs last, after all lookups, because it sets the visibility of the three header views.
        updateTopView();
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 更新头部：未登录（tku为空）显示登录入口，已登录显示UserManager中的头像和昵称
     */
    public void updateTopView() {
        if (SharedPreferenceUtils.getTku(getContext()).isEmpty()) {
            llLogin.setVisibility(VISIBLE);
            ivAvatar.setVisibility(GONE);
            tvNickname.setVisibility(GONE);
            return;
        }
        // Logged in: the login entry is hidden and both user fields are shown, even before user
        // details have loaded.
        llLogin.setVisibility(GONE);
        ivAvatar.setVisibility(VISIBLE);
        tvNickname.setVisibility(VISIBLE);
        UserManager.UserBean userBean = UserManager.getInstance();
        // Until the user info arrives the avatar keeps its placeholder.
        if (userBean.getAvatar() != null) {
            // A new loader is made on each call, with the same placeholder and error images as the
            // list rows.
            new ImageLoaderImpl().loadImage(getContext(), userBean.getAvatar(), new ImageLoaderOptions.Builder()
                    .centerCrop().placeholder(R.mipmap.picture).error(R.mipmap.loading_failed).build())
                    .into(ivAvatar);
        }
        // Set on every call, so a later updateTopView picks up a changed nickname.
        tvNickname.setText(userBean.getNickName());
    }
}
