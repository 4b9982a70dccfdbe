/*
 * Hosts the app's main screen, which swaps a camera page (or an offline page) and a "my" page in
 * and out of one container as the user taps the two bottom tabs. onCreate wires the views and
 * registers the login, logout and WeChat receivers. It then loads the tab and banner data, checks
 * the stored login token, offers an app update and shows the privacy dialog. The field
 * isConnectServer is set by the network callbacks and read by initWeb to choose between the main
 * page and the offline page. onResume deletes the queued cache files, logs exposures and decides
 * whether to show the survey from stored counters. onDestroy unregisters the receivers.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.svideo.common.config.SchemeConfig;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.NetUtils;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.common.widget.WxLoginDialog;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.broadcast.UpdateBroadCast;
import com.fensavio.KJYVideoTool.callback.NpsCallBack;
import com.fensavio.KJYVideoTool.callback.RegisterPrivateCallBack;
import com.fensavio.KJYVideoTool.config.ParamsConfig;
import com.fensavio.KJYVideoTool.config.WxConfig;
import com.fensavio.KJYVideoTool.model.BannerModel;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.model.UpdateVersionModel;
import com.fensavio.KJYVideoTool.presenter.MainPresenter;
import com.fensavio.KJYVideoTool.utils.LoginCheckListener;
import com.fensavio.KJYVideoTool.utils.UserUtils;
import com.fensavio.KJYVideoTool.utils.WxUtils;
import com.fensavio.KJYVideoTool.view.LoginListener;
import com.fensavio.KJYVideoTool.view.MainPageView;
import com.fensavio.KJYVideoTool.view.MyPageView;
import com.fensavio.KJYVideoTool.view.NpsDialog;
import com.fensavio.KJYVideoTool.view.OutNetworkView;
import com.fensavio.KJYVideoTool.view.RefreshNetListener;
import com.fensavio.KJYVideoTool.view.RegisterPrivateDialog;
import com.fensavio.KJYVideoTool.view.UpdateDialog;
import com.fensavio.KJYVideoTool.view.UserInfoListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout flContainer, wxEntryBar;
    private ImageView ivFollow, ivMy, ivNps;
    private MainPageView mainPageView;
    private MyPageView myPageView;
    private OutNetworkView outNetworkView;
    private MainPresenter presenter;
    private AlivcOkHttpClient.HttpCallBack<List<TabModel>> tabCallBack;
    private TextView tvFollow, tvMy;
    /**
     * Holds 0 while the camera tab is shown and 1 while the "my" tab is shown. The exposure codes,
     * the WeChat entry bar and the tab click handlers all read it.
     */
    private int currentBottomPosition = 0;
    private WxLoginDialog mWxLoginDialog;
    private IWXAPI api;
    private BroadcastReceiver mLoginReceiver, mLogoutReceiver, mWxReceiver;
    private IntentFilter loginFilter, logoutFilter;
    private UpdateDialog updateDialog;
    private BroadcastReceiver updateBroadCast;
    /**
     * Holds one exposure parameter map per banner. initBanner fills it when the banner request
     * succeeds, and exposureMain logs every map again on each resume and each click.
     */
    private List<HashMap<String, String>> bannerParamList = new LinkedList<>();
    private NpsDialog npsDialog;
    /**
     * Starts true. A failed tab or banner request sets it to false, and a refresh or a successful
     * tab request sets it back to true. While it is false, initWeb puts the offline page in the
     * container even when the device has a network.
     */
    private boolean isConnectServer = true;
    private RegisterPrivateDialog mPrivateDialog;

    /**
     * onNewIntent switches back to the camera tab only when the EXIT_MAIN extra equals this value.
     * A missing extra reads as 0, which leaves the current tab in place.
     */
    public static final int EXIT_MAIN_DEFAULT_VALUE = 1;
    public static final String EXIT_MAIN = "EXIT_MAIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adapts the screen width before setContentView inflates the layout.
        ScreenAdapterUtils.adapterWidth(MainActivity.this, getApplication());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);

        // 判断当前activity是否是被带到前台的，如果是，则finish
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish leaves every receiver field null. The null checks in
            // unRegisterBroadcast then keep onDestroy from unregistering receivers that were never
            // registered.
            finish();
            return;
        }
        flContainer = findViewById(R.id.main_fl_container);
        wxEntryBar = findViewById(R.id.wx_entry_bar);
        ivFollow = findViewById(R.id.main_iv_follow_camera);
        ivMy = findViewById(R.id.main_iv_my);
        tvFollow = findViewById(R.id.main_tv_follow_camera);
        tvMy = findViewById(R.id.main_tv_my);
        ivNps = findViewById(R.id.main_iv_nps);

        findViewById(R.id.main_ll_follow_camera).setOnClickListener(this);
        findViewById(R.id.main_ll_my).setOnClickListener(this);
        wxEntryBar.setOnClickListener(this);
        ivNps.setOnClickListener(this);

        // The order matters. init creates the pages that initWeb adds and that initWxShare
        // attaches a listener to. initTabData creates the presenter that initUpdate and initBanner
        // call. initNps creates the dialog that checkNpsCount uses in the onResume that follows.
        init();
        registerBroadcast();
        initWeb();
        initTabData();
        checkTkuStatus();
        initText();
        initWxShare();
        updateWxEntryBar();
        initUpdate();
        initBanner();
        initNps();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so queued deletions, exposure logging and the
        // survey check are retried each time.
        deleteCacheVideo();
        exposureMain();
        checkNpsCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int exit = intent.getIntExtra(EXIT_MAIN, 0);
        if (exit == EXIT_MAIN_DEFAULT_VALUE) {
            // 切回拍摄页
            clickCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // home回到后台停止轮播
        if (mainPageView!=null){
            mainPageView.setBannerStatus(true);
        }
        // Hides the survey icon while the screen is in the background. checkNpsCount in onResume
        // shows it again when the stored flag is 2.
        ivNps.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // home回到前台继续轮播
        if (mainPageView!=null){
            mainPageView.setBannerStatus(false);
        }
    }

    /**
     * 曝光
     */
    private void exposureMain() {
        // Logs one page code per tab, then replays the stored exposure map of each banner.
        KpmUtil.exposureDpm(currentBottomPosition == 0 ? "218.0.0.0" : "218.5.0.0");
        for (HashMap<String, String> map : bannerParamList) {
            KpmUtil.exposureLog(map);
        }
    }

    /**
     * 查看nps次数
     */
    private void checkNpsCount() {

        // The flag means 0: the dialog has not been shown at this count, 1: the dialog has been
        // shown, 2: the survey icon stays visible. With flag 2, no dialog is shown again
        // automatically.
        int times = SharedPreferenceUtils.getNpsCount(this);
        int flag = SharedPreferenceUtils.getNpsFlag(this);
        if (flag == 2) {
            ivNps.setVisibility(View.VISIBLE);
        } else {
            // The first milestone, 3, is tested on its own, because the formula below starts at n
            // = 4 and its first value is 48.
            if (times == 3) {
                if (flag == 0) {
                    ivNps.setVisibility(View.GONE);
                    // Source "231" marks an automatic display. A tap on the icon in onClick uses
                    // "232".
                    npsDialog.setAccessSource("231");
                    npsDialog.setShowTimes(times);
                    npsDialog.show();
                    SharedPreferenceUtils.setNpsFlag(this, 1);
                } else if (flag == 1) {
                    ivNps.setVisibility(View.VISIBLE);
                    SharedPreferenceUtils.setNpsFlag(this, 2);
                }
            } else {
                // 根据递推公式看是否需要弹框(n-1)*n^2
                double count = 0, n = 4;
                // Each pass produces the next milestone (n-1)*n^2 until it reaches or passes
                // times, and the dialog logic fires only on an exact match. For times = 100: count
                // becomes 48 with n then 5, then 100 with n then 6, which matches. For times = 50:
                // count steps 48, then 100, never equals 50, and nothing happens. For times = 0,
                // the body does nothing and the loop exits.
                do {
                    if (count < times) {
                        count = (n - 1) * Math.pow(n, 2);
                        n++;
                        if (times == count) {
                            if (flag == 0) {
                                ivNps.setVisibility(View.GONE);
                                npsDialog.setAccessSource("231");
                                npsDialog.setShowTimes(times);
                                npsDialog.show();
                                SharedPreferenceUtils.setNpsFlag(this, 1);
                            } else if (flag == 1) {
                                ivNps.setVisibility(View.VISIBLE);
                                SharedPreferenceUtils.setNpsFlag(this, 2);
                            }
                        }
                    }
                } while (count < times);
            }
        }
    }

    /**
     * 删除缓存本地视频
     */
    private void deleteCacheVideo() {
        try {
            // Works on a new set so that the iterator's removals change only this local copy,
            // which is then written back to preferences.
            Set<String> set = new HashSet<>(SharedPreferenceUtils.getReadyDeleteSet(this));
            if (set.size() > 0) {
                for (Iterator<String> ite = set.iterator(); ite.hasNext(); ) {
                    String path = ite.next();
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                        // An entry is dropped whether or not its file still existed, so a pass
                        // that ends without an exception saves an empty set. An exception skips
                        // the write-back, and the entries are tried again on the next resume.
                        ite.remove();
                    } else {
                        ite.remove();
                    }
                }
            }
            SharedPreferenceUtils.setReadyDeleteSet(this, set);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 界面初始化
     */
    private void init() {
        mainPageView = new MainPageView(this);
        myPageView = new MyPageView(this);
        outNetworkView = new OutNetworkView(this);

        // A retry marks the server reachable, clears the container and lets initWeb pick the page
        // again. It then repeats the tab request and the login check.
        outNetworkView.setmListener(new RefreshNetListener() {
            @Override
            public void onRefresh() {
                isConnectServer = true;
                flContainer.removeAllViews();
                initWeb();
                initTabData();
                checkTkuStatus();
            }
        });
    }

    /**
     * 隐私协议弹框
     */
    private void initText() {
        //判断是否需要同意协议
        if (SharedPreferenceUtils.getSharePrivateAgreeStatus(this)) {
            // Once consent has been stored, the dialog is never built. Declining in the dialog
            // finishes the activity.
            return;
        }

        mPrivateDialog = new RegisterPrivateDialog(this, new RegisterPrivateCallBack() {
            @Override
            public void disagree() {
                finish();
            }
        });
        mPrivateDialog.show();
    }

    /**
     * 微信登录准备
     */
    private void initWxShare() {
        // Registers the app ID with WeChat. The receiver below registers it again whenever WeChat
        // broadcasts its refresh action. loginAction's confirm handler uses this api instance.
        api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID, true);
        api.registerApp(WxConfig.APP_ID);
        mWxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(WxConfig.APP_ID);
            }
        };
        registerReceiver(mWxReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // A login tap on the "my" page logs its own click code, then opens the same dialog as the
        // entry bar.
        myPageView.setLoginListener(new LoginListener() {
            @Override
            public void doLogin() {
                // 「我的」页发起登录
                KpmUtil.clickDpm("218.0.0.1");
                loginAction();
            }
        });

    }

    private void registerBroadcast() {
        // After a login, the tabs are reloaded and the token is checked again. That check also
        // updates the entry bar and the "my" page header.
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initTabData();
                checkTkuStatus();
            }
        };
        // After a logout, the tabs are reloaded, the "my" page header is refreshed once the stored
        // token is empty, and the entry bar is shown again if the camera tab is active.
        mLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initTabData();
                updateMyPage();
                updateWxEntryBar();
            }
        };

        loginFilter = new IntentFilter();
        logoutFilter = new IntentFilter();

        loginFilter.addAction("com.fensavio.KJYVideoTool.login");
        logoutFilter.addAction("com.fensavio.KJYVideoTool.logout");

        registerReceiver(mLoginReceiver, loginFilter);
        registerReceiver(mLogoutReceiver, logoutFilter);

    }

    private void updateMyPage() {
        String tku = SharedPreferenceUtils.getTku(this);
        if (tku.isEmpty()) {
            myPageView.updateTopView();
        }
    }

    private void unRegisterBroadcast() {
        // Each receiver is unregistered only if it was created. The update receiver exists only
        // after an update response with data.
        if (mLoginReceiver != null) {
            unregisterReceiver(mLoginReceiver);
        }
        if (mLogoutReceiver != null) {
            unregisterReceiver(mLogoutReceiver);
        }
        if (mWxReceiver != null) {
            unregisterReceiver(mWxReceiver);
        }
        if (updateBroadCast != null) {
            unregisterReceiver(updateBroadCast);
        }
    }

    /**
     * 视频展示空间准备
     */
    private void initWeb() {

        // In effect this shows the offline page when there is no network or the server was marked
        // unreachable, and the main page otherwise. It only adds a view, so each caller clears the
        // container first.
        if (!NetUtils.isNetworkConnected(this)||(!isConnectServer&&NetUtils.isNetworkConnected(this))){
            flContainer.addView(outNetworkView);
        }else {
            flContainer.addView(mainPageView);
        }

    }

    /**
     * 获取tab列表
     */
    private void initTabData() {
        // Each call replaces the presenter. The success callback hands the presenter of that call
        // to the main page with the tab list.
        presenter = new MainPresenter();
        tabCallBack = new AlivcOkHttpClient.HttpCallBack<List<TabModel>>() {
            @Override
            public void onError(String msg) {
                // A failed tab request replaces the camera tab's page with the offline page and
                // marks the server unreachable for the next initWeb; the "my" page stays.
                isConnectServer = false;
                ToastUtils.showInCenter(MainActivity.this, "网络异常");
                if (currentBottomPosition == 0) {
                    flContainer.removeAllViews();
                    flContainer.addView(outNetworkView);
                }
            }

            @Override
            public void onSuccess(BaseModel<List<TabModel>> model) {
                isConnectServer = true;
                mainPageView.setTabData(model.getData(), presenter);
            }
        };

        presenter.request(tabCallBack);
    }

    /**
     * 获取更新接口信息
     */
    private void initUpdate() {
        // The version string "1.8.0" is sent with the request, and a failed request is ignored.
        presenter.requestUpdate("1.8.0", new AlivcOkHttpClient.HttpCallBack<UpdateVersionModel>() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccess(BaseModel<UpdateVersionModel> model) {
                // The null check on updateDialog makes sure the dialog and the package receiver
                // are created at most once. The receiver listens for package added and replaced
                // events on the "package" scheme.
                if (model.getData() != null && updateDialog == null) {
                    ParamsConfig.initDownloadDir(MainActivity.this);
                    updateBroadCast = new UpdateBroadCast();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PACKAGE_ADDED");
                    filter.addAction("android.intent.action.PACKAGE_REPLACED");
                    filter.addDataScheme("package");
                    registerReceiver(updateBroadCast, filter);
                    // Update types 1 and 2 log different exposure codes. Any other type logs
                    // nothing, but the dialog is still shown.
                    if (model.getData().getUpdateType() == 1) {
                        KpmUtil.exposureDpm("218.11.0.0");
                    } else if (model.getData().getUpdateType() == 2) {
                        KpmUtil.exposureDpm("218.12.0.0");
                    }

                    updateDialog = new UpdateDialog(MainActivity.this, model.getData());
                    updateDialog.show();
                }
            }
        });

    }

    /**
     * 轮播文案
     */
    private void initBanner() {
        presenter.requestBanner(new AlivcOkHttpClient.HttpCallBack<List<BannerModel>>() {
            @Override
            public void onError(String msg) {
                // Unlike a tab failure, this leaves the page as it is. The false flag takes effect
                // the next time initWeb runs.
                isConnectServer = false;
                ToastUtils.showInCenter(MainActivity.this, "网络异常");
            }

            @Override
            public void onSuccess(BaseModel<List<BannerModel>> model) {
                if (model.getData() != null) {
                    // An empty list returns before any exposure is logged or any banner is set.
                    if (model.getData() == null || model.getData().size() == 0) {
                        return;
                    }
                    for (int i = 1; i <= model.getData().size(); i++) {
                        HashMap<String, String> map = KpmUtil.getRequestMap("218.13.0." + i);
                        map.put("id", String.valueOf(model.getData().get(i - 1).getId()));
                        KpmUtil.exposureLog(map);
                        bannerParamList.add(map);
                    }
                    mainPageView.setBannerData(model.getData());
                }
            }
        });
    }

    /**
     * 调查问卷初始化
     */
    private void initNps() {
        // Closing the survey makes the icon visible and stores flag 2. Later resumes therefore
        // take the flag == 2 branch of checkNpsCount.
        npsDialog = new NpsDialog(this, new NpsCallBack() {
            @Override
            public void exit() {
                ivNps.setVisibility(View.VISIBLE);
                SharedPreferenceUtils.setNpsFlag(MainActivity.this, 2);
            }
        });
    }

    /**
     * 检验登录状态
     */
    private void checkTkuStatus() {
        UserUtils.sendUserCheck(new LoginCheckListener() {
            @Override
            public void checkSuccess(boolean check) {
                // tku无效：UserUtils在本回调返回后才清空它，先在这里清空，入口和「我的」头部才显示未登录
                if (!check) {
                    SharedPreferenceUtils.setTku(MainActivity.this, "");
                    myPageView.updateTopView();
                }
                // 更新微信一键登录入口的状态
                updateWxEntryBar();
                // The user info is fetched only when the token is valid, and the header is
                // refreshed once it arrives.
                if (check) {
                    UserUtils.sendUserInfo(new UserInfoListener() {
                        @Override
                        public void onGetUserInfoCallback() {
                            // 更新「我的」的头像信息
                            myPageView.updateTopView();
                        }
                    });
                }
            }
        });
    }

    /**
     * 更新微信登录入口，判断是否需要显示这个登录入口
     */
    private void updateWxEntryBar() {
        String tku = SharedPreferenceUtils.getTku(this);
        // The bar appears only while no token is stored and the camera tab is shown. Each time it
        // is shown, an exposure is logged.
        if (tku.isEmpty() && currentBottomPosition == 0) {
            // 如果未登录，显示登录入口
            wxEntryBar.setVisibility(View.VISIBLE);
            KpmUtil.exposureDpm("218.0.0.1");
        } else {
            wxEntryBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.main_iv_nps:
                // Opening the survey from the icon hides the icon and stores flag 1. The next
                // milestone resume with flag 1 therefore only shows the icon again.
                ivNps.setVisibility(View.GONE);
                int times = SharedPreferenceUtils.getNpsCount(this);
                npsDialog.setAccessSource("232");
                npsDialog.setShowTimes(times);
                npsDialog.show();
                SharedPreferenceUtils.setNpsFlag(this, 1);
                break;
            case R.id.main_ll_follow_camera:
                // 拍摄点击
                clickCamera();
                break;
            case R.id.main_ll_my:
                // 我的点击
                clickMy();
                break;
            case R.id.wx_entry_bar:
                loginAction();
                break;
            default:
                break;
        }
        // Runs after every click, including a tap on the tab that is already active.
        exposureMain();
    }

    /**
     * 点击camera
     */
    private void clickCamera() {

        // A tap on the camera tab while it is active changes nothing.
        if (currentBottomPosition == 0) {
            return;
        }

        // Clears the container and lets initWeb choose between the main and offline pages from the
        // network state and isConnectServer.
        flContainer.removeAllViews();
        initWeb();
        currentBottomPosition = 0;
        tvFollow.setTextColor(getResources().getColor(R.color.color_1C56F5));
        tvMy.setTextColor(getResources().getColor(R.color.color_444444));
        ivFollow.setImageResource(R.mipmap.camera_selected);
        ivMy.setImageResource(R.mipmap.my);

        // 如果未登录，显示登录入口
        String tku = SharedPreferenceUtils.getTku(this);
        // Shows the entry bar when no token is stored, without logging the exposure that
        // updateWxEntryBar logs.
        if (tku.isEmpty()) {
            wxEntryBar.setVisibility(View.VISIBLE);
        }
        // Restarts the banner carousel, which clickMy and onStop stop.
        mainPageView.setBannerStatus(false);
    }

    /**
     * 点击我的
     */
    private void clickMy() {
        if (currentBottomPosition == 1) {
            // 已经是在当前位置了，不处理。
            return;
        }
        flContainer.removeAllViews();
        flContainer.addView(myPageView);
        currentBottomPosition = 1;
        tvMy.setTextColor(getResources().getColor(R.color.color_1C56F5));
        tvFollow.setTextColor(getResources().getColor(R.color.color_444444));
        ivMy.setImageResource(R.mipmap.my_selected);
        ivFollow.setImageResource(R.mipmap.camera_select);

        // 隐藏登录入口
        wxEntryBar.setVisibility(View.GONE);
        // Stops the banner carousel while the camera page is hidden.
        mainPageView.setBannerStatus(true);
    }


    /**
     * 微信登录按钮事件监听
     */
    private void loginAction() {
        // The dialog is built on first use and reused afterwards. The confirm handler starts
        // WeChat login with the api instance from initWxShare.
        if (mWxLoginDialog == null) {
            mWxLoginDialog = new WxLoginDialog.Builder(this)
                    .setDialogClickListener(new WxLoginDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // 微信授权登录
                            WxUtils.doLogin(MainActivity.this, api);
                            KpmUtil.clickDpm("218.8.1.0");
                        }

                        @Override
                        public void onCancel() {
                            KpmUtil.clickDpm("218.8.2.0");
                        }

                        @Override
                        public void onJump(String type) {
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra(SchemeConfig.TYPE, type);
                            startActivity(intent);
                        }
                    })
                    .create();
        }
        // The window is pinned to the bottom edge with zero padding before each show.
        Window window = mWxLoginDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        mWxLoginDialog.show();
        KpmUtil.exposureDpm("218.8.0.0");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters every receiver that onCreate or the update callback registered.
        unRegisterBroadcast();
    }
}
