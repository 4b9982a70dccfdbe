/*
 * Hosts the app's main screen, where one frame container swaps between a camera-follow page and a
 * "my" page, chosen by two bottom tab buttons. onCreate finds the views, builds the page views
 * once in init, then initWeb picks the main page or an offline view from current connectivity, and
 * initHttp requests tab data through MainPresenter and hands it to the main page. Until the user
 * agrees to the privacy policy, a flag kept in SharedPreferences, every touch on the activity is
 * consumed and the consent dialog is shown again. On each resume, video files queued for deletion
 * in SharedPreferences are removed from disk.
 */
package com.fensavio.KJYVideoTool.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.NetUtils;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.presenter.MainPresenter;
import com.fensavio.KJYVideoTool.view.MainPageView;
import com.fensavio.KJYVideoTool.view.MyPageView;
import com.fensavio.KJYVideoTool.view.OutNetworkView;
import com.fensavio.KJYVideoTool.view.RefreshNetListener;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Implements OnClickListener so both bottom tab layouts route their taps into the single onClick
 * switch.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every path that switches pages clears this container first, because adding a View that
     * already has a parent throws IllegalStateException.
     */
    private FrameLayout flContainer;
    private MainPageView mainPageView;
    private MyPageView myPageView;

    private TextView tvFollow, tvMy;
    private ImageView ivFollow, ivMy;
    /**
     * 0 means the follow-camera tab is selected and 1 the "my" tab; onClick compares against it to
     * ignore taps on the tab that is already selected.
     */
    private int currentBottomPosition = 0;
    private MainPresenter presenter;
    private AlivcOkHttpClient.HttpCallBack<List<TabModel>> tabCallBack;
    private OutNetworkView outNetworkView;
    /**
     * Created in initText only when consent is missing, which is also the only case in which
     * dispatchTouchEvent shows it.
     */
    private AlivcCustomAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The system sets this flag when an existing task is brought forward, so this duplicate
        // instance finishes and returns before inflating or registering anything.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Screen adaptation runs before setContentView so it is in effect when the layout is
        // inflated.
        ScreenAdapterUtils.adapterWidth(this, getApplication());
        // 状态栏使用深色文字和图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);
        // Order matters: initView must find flContainer before initWeb adds to it, init must
        // create mainPageView and outNetworkView before initWeb adds one of them, and initHttp's
        // callback calls into mainPageView.
        initView();
        init();
        initWeb();
        initHttp();
        // The consent check runs last, so the dialog appears over a fully built screen.
        initText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume removes files queued while another screen was in front, not only
        // at first launch.
        deleteCacheVideo();
    }

    /**
     * 删除缓存视频
     */
    private void deleteCacheVideo() {
        // Any exception is swallowed, and an exception while iterating stops the loop, leaving
        // later paths on disk until the next resume.
        try {
            //需要删除的文件路径的set
            Set<String> readyDeleteSet = SharedPreferenceUtils.getReadyDeleteSet(this);
            // An empty set skips the loop; the set itself is never cleared here, so the same paths
            // are checked again on each resume.
            if (readyDeleteSet.size() > 0) {
                for (String readyDelete : readyDeleteSet) {
                    File file = new File(readyDelete);
                    // The existence check makes already-deleted paths a no-op; the boolean result
                    // of delete is ignored, so a failed delete is retried on the next resume.
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    private void initView() {
        flContainer = findViewById(R.id.main_fl_container);
        ivFollow = findViewById(R.id.main_iv_follow_camera);
        ivMy = findViewById(R.id.main_iv_my);
        tvFollow = findViewById(R.id.main_tv_follow_camera);
        tvMy = findViewById(R.id.main_tv_my);
        // Both bottom layouts use this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.main_ll_follow_camera).setOnClickListener(this);
        findViewById(R.id.main_ll_my).setOnClickListener(this);
    }

    private void init() {
        mainPageView = new MainPageView(this);
        myPageView = new MyPageView(this);
        outNetworkView = new OutNetworkView(this);
        // A retry clears the container and reruns the network check and the tab request, so if the
        // device is still offline the offline view is simply added back.
        outNetworkView.setmListener(new RefreshNetListener() {
            @Override
            public void onRefresh() {
                flContainer.removeAllViews();
                initWeb();
                initHttp();
            }
        });
    }

    private void initText() {
        boolean isAgreePrivate = SharedPreferenceUtils.getSharePrivateAgreeStatus(MainActivity.this);
        // Once consent is stored, no dialog is built and dialog stays null.
        if (isAgreePrivate) {
            return;
        }
        // The dialog shows the privacy policy text with agree and disagree buttons.
        dialog = new AlivcCustomAlertDialog.Builder(MainActivity.this)
                .setMessage("发布及生效日期：2021年7月5日\n\n" +
                    "适用范围：使用“集客跟拍助手”APP的用户\n\n" +
                    "欢迎访问集客跟拍助手！\n\n" +
                    "“集客跟拍助手”（下文简称“跟拍助手”）是示例软件工作室及其关联公司，下文简称“示例工作室”或者“我们”）运营，并为您提供信息技术服务的应用软件。 \n" +
                    "我们深知个人信息对您的重要性，并尽全力保护您的个人信息安全可靠。我们致力于维持您对我们的信任，承诺遵守《中华人民共和国网络安全法》、《信息安全技术个人信息安全规范》以及其他相关法律法规。\n" +
                    "请您仔细阅读并了解本政策，尤其是本政策中以粗体、下划线等方式着重提示的条款与责任免除条款。若您使用示例工作室服务，即表示您已充分理解并同意本政策。\n" +
                    "本政策将帮助您了解以下内容：\n" +
                    "一、我们如何收集和使用个人信息\n" +
                    "二、我们如何共享、转让、公开披露个人信息\n" +
                    "三、我们如何保护个人信息\n" +
                    "四、您的权利\n" +
                    "责任免除\n" +
                    "六、未成年人的个人信息保护\n" +
                    "七、本政策如何更新\n" +
                    "八、如何联系我们 \n\n" +
                    "我们如何收集和使用个人信息\n" +
                    "本着合法、必要的原则，我们以如下用途、方式收集您的信息，若您拒绝授权，将无法获得相应服务：\n" +
                    "您首次通过微信登录集客跟拍助手应用软件、使用跟拍助手时，我们以弹窗授权的方式收集您的微信公开信息，包括：微信昵称、微信头像、性别、地区，用以识别您的身份，并将跟拍助手账号与您的微信进行绑定，以便于您能够使用跟拍助手相关服务。" +
                    "若您需要通过跟拍助手拍摄制作视频，您需要授权我们访问摄像头、麦克风；若您需要保存或者分享制作的视频，您需授权我们访问相册。这一过程中我们会收集您拍摄的视频以及视频相关声音等信息。拍摄视频是“集客跟拍助手”的核心功能之一，如果您拒绝授权提供摄像头、麦克风、相册等敏感权限，将无法使用相关的功能，但不影响您正常使用“集客跟拍助手”的其他功能。\n" +
                    "为了是您能够使用视频拍摄以及编辑功能，我们的应用中会嵌入由第三方提供的软件开发包（SDK）。我们会尽到审慎义务，对合作方获取信息的软件工具开发包（SDK）进行严格的安全检测，以保护数据安全。我们接入的第三方SDK主要服务于您以及其他的用户需求，因此我们在满足新的服务需求及业务功能变更时，我们可能会调整我们接入的第三方SDK。我们会及时在本政策中向您公开说明接入第三方SDK的最新情况。目前接入的第三方SDK具体为：\n" +
                    "名称：【阿里云短视频】\n" +
                    "【'com.aliyun.video.android:upload'】\u2028【'com.alivc.conan:AlivcConan'】\u2028【'com.aliyun.video.android:AlivcFFmpeg'】\u2028【'com.aliyun.video.android:core'】\u2028【‘com.aliyun.video.android:svideopro'】\u2028【'com.aliyun.sdk.android:AliyunPlayer'】\u2028【'com.aliyun.sdk.android:AliyunPlayer'】\n" +
                    "功能：视频拍摄、视频编辑\n" +
                    "收集个人信息类型：设备信息、存储信息\n" +
                    "官网链接：https://help.aliyun.com/document_detail/53407.html?spm=a2c4g.11186623.6.987.5ce7136e5gf1Cj\n" +
                    "我们承诺不会收集可能损害您人身、财产安全的个人敏感信息，比如：性取向、征信记录、未公开的违法犯罪记录、宗教信仰等。\n" +
                    "征得授权同意的例外情形\n" +
                    "您理解，在下列情形中，根据法律法规及相关国家标准，我们收集和使用您的个人信息无需征得您的授权同意：\n" +
                    "与国家安全、国防安全直接相关的；\n" +
                    "与公共安全、公共卫生、重大公共利益直接相关的；\n" +
                    "与刑事侦查、起诉、审判和判决执行等直接相关的；\n" +
                    "出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n" +
                    "您自行向社会公众公开的个人信息；以及\n" +
                    "从合法公开披露的信息中收集的您的个人信息，如合法的新闻报道、政府信息公开等渠道；\n" +
                    "根据您的要求签订或履行合同所必须的；\n" +
                    "法律法规规定的其他情形。\n\n" +
                    "我们如何共享、转让、公开披露个人信息\n" +
                    "个人信息的共享\n" +
                    "    我们不会向第三方共享你的个人信息，除非经过您本人的事先同意，或者共享、转让的个人信息是去标识化处理后的信息，且共享第三方无法重新识别此类信息的自然人主体。\n" +
                    "个人信息的转让\n" +
                    "我们不会将您的个人信息转让给任何第三方，但以下情况除外：\n" +
                    "获取您明确同意的情况下转让：\n" +
                    "在涉及合并、收购或破产清算情形时，若涉及个人信息转让，我们会要求新的持有您个人信息的公司、组织继续受本政策的约束，若第三方要改变个人信息的处理目的，其将再次征求您的授权同意。\b\n" +
                    "个人信息的公开披露\n" +
                    "我们不会公开披露您的个人信息，除非遵循国家法律法规规定或者获得您的同意。\n" +
                    "共享、转让、公开披露个人信息时事先征得授权同意的例外\n" +
                    "以下情形中，共享、转让、公开披露您的个人信息无需事先征得您的授权同意：\n" +
                    "与我们履行适用法律法规规定的义务相关的；\n" +
                    "与国家安全、国防安全有关的；\n" +
                    "与公共安全、公共卫生、重大公共利益直接相关的；\n" +
                    "与刑事侦查、起诉、审判和判决执行等直接相关的；\n" +
                    "出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n" +
                    "您自行向社会公众公开的个人信息；以及\n" +
                    "从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道。\n\n" +
                    "我们如何保护个人信息\n" +
                    "示例工作室非常重视您的信息安全。我们努力采取各种合理的物理、电子和管理方面的安全措施来保护您的个人信息，防止个人信息遭到未经授权访问、公开披露、使用、修改、损坏或丢失。我们会使用加密技术提高信息的安全性；我们会使用受信赖的保护机制防止个人信息遭到恶意攻击；我们会部署访问控制机制，尽力确保只有授权人员才可访问用户信息。\n" +
                    "我们会举办安全和隐私保护培训课程，加强员工对于保护个人信息重要性的认识；以及其他法律法规明确要求采取的个人信息保护措施。\n" +
                    "3.   我们会采取合理可行的措施，尽力避免收集无关的个人信息。我们只会在达成本政策所述目的所需的期限内保留您的个人信息，除非需要延长保留期或受到法律的允许。超出上述个人信息保存期限后，我们会对您的个人信息进行删除或匿名化处理。\n" +
                    "4.   网络环境中始终存在各种信息泄漏的风险，当出现意外事件、不可抗力等情形导致您的信息出现泄漏时，我们将按照法律法规的要求，及时向您告知：安全事件的基本情况和可能的影响、我们已采取或将要采取的处置措施、您可自主防范和降低风险的建议、对您的补救措施等。我们将及时将事件相关情况以邮件、信函、电话、推送通知等方式告知您，难以逐一告知个人信息主体时，我们会采取合理、有效的方式发布公告。同时，我们还将按照监管部门要求，上报个人信息安全事件的处置情况。\n" +
                    "5.   我们将收集到的个人信息存放在中华人民共和国境内，目前，我们不会将上述信息传输至境外，如果我们向境外传输，我们将会遵循相关国家规定或者征求您的同意。\n" +
                    "6.   如果出现跟拍助手停止运营的情形，我们会采取合理措施保护您的个人信息安全，包括及时停止继续收集个人信息的活动，并对所持有的个人信息进行删除或匿名化处理等。\n\n" +
                    "您的权利\n" +
                    "若您享有集客助手会员权益，您可以在名片中自行修改、更正您的个人信息。\n" +
                    "由于您通过绑定微信账号使用跟拍助手APP，部分信息由微信授权提供，暂时不支持在跟拍助手APP中修改、更正您的个人信息。\n" +
                    "删除您的个人信息\n" +
                    "以下情形中，您可以向我们提出删除个人信息的请求：\n" +
                    "如果我们处理个人信息的行为违反法律法规；\n" +
                    "如果我们收集、使用您的个人信息，却未征得您的明确同意；\n" +
                    "如果我们处理个人信息的行为严重违反了与您的约定；\n" +
                    "您停止使用集客跟拍助手提供的服务。\n\n" +
                    "责任免除\n" +
                    "我们承诺努力采取措施来保护您的个人信息，但对于我们不能及时预见、及时发现及防范的法律、技术以及其他风险，包括但不限于因自然灾害、社会事件等不可抗力及黑客攻击、计算机病毒、通信线路故障、微信故障等因素导致的服务中断、数据丢失以及其他的损失及风险，我们不承担由此引起的法律责任及经济损失，但我们承诺将采取合理行动积极促使服务尽快恢复正常。\n\n" +
                    "未成年人的个人信息保护\n" +
                    "我们非常重视对未成年人个人信息的保护。若您是18周岁以下的未成年人，在使用我们提供的服务前，应确保事先取得监护人的同意。如您在跟拍助手上注册账号，我们将默认为您已得到前述同意。\n" +
                    "我们根据国家相关法律法规的规定保护未成年人的个人信息，只会在法律允许、父母（或其他监护人）明确同意或保护未成年人所必要的情况下收集、使用、共享或者披露未成年人的个人信息；如果我们发现在未事先获得可证实的父母（或者其他监护人）同意的情况下收集了未成年人的个人信息，则会设法尽快删除相关信息。\n" +
                    "若您是未成年人的监护人，当您对您所监护的未成年人的个人信息有相关疑问时，请通过本隐私政策公示的联系方式与我们联系。\n\n" +
                    "本政策如何更新\n" +
                    "由于互联网的迅速发展，为给您提供更好的服务以及随着我们业务的发展，可能会变更信息收集的范围，对于变更情形，我们将相应的更新本隐私政策，您同意并继续使用跟拍助手服务的，即意味着您同意本政策（含更新版本）的内容。\n" +
                    "本政策更新的情况\n" +
                    "发生下列重大变化情形时，我们会适时对本政策进行更新：\n" +
                    "我们的服务模式发生重大变化，如处理个人信息的范围、目的、类型、使用方式等；\n" +
                    "我们在所有权结构、组织架构等方面发生重大变化，如业务调整、破产并购等引起处理您的个人信息的主体发生变更等；\n" +
                    "个人信息共享、转让或公开披露的主要对象发生变化；\n" +
                    "您参与个人信息处理方面的权利及其行使方式发生重大变化；\n" +
                    "数据安全能力、信息安全风险发生变化；\n" +
                    "用户询问、投诉的渠道和机制，以及外部纠纷解决机构及联络方式发生变化；\n" +
                    "其他可能对您的个人信息权益产生重大影响的变化。\n" +
                    "通知方式\n" +
                    "如本政策发生更新，只有在您再次登录跟拍助手APP时，我们才能以弹窗、消息提醒等方式通知您，您同意并继续使用跟拍助手服务的，即意味着您同意本政策（含更新版本）的内容。更新后的政策可以在【隐私政策】查看。\n\n" +
                    "如何联系我们\n" +
                    "如果您有任何疑问、意见或建议，可以通过如下联系方式与我们联系，一般情况下，我们将在15个工作日内回复您。\n" +
                    "公司名称：示例软件工作室\n" +
                    "电子邮件：privacy@mail.example\n" +
                    "邮寄地址：示例市示例区示例路1号\n" +
                    "（以下无正文）\n\n\n" +
                    "示例工作室团队\n" +
                    "示例软件工作室")
                .setDialogClickListener(
                    "同意",
                    "不同意",
                    new AlivcCustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Persisting true lets later launches skip the dialog and lets
                            // dispatchTouchEvent pass touches through.
                            SharedPreferenceUtils.setSharePrivateAgreeStatus(MainActivity.this, true);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            // Declining only dismisses; the flag stays false, so the next touch on
                            // the activity reopens the dialog through dispatchTouchEvent.
                            dialog.dismiss();
                        }
                    }).create();
        dialog.show();
    }

    private void initWeb() {
        // Connectivity is checked each time a page is chosen, so switching back to the follow tab
        // can land on the offline view.
        if (!NetUtils.isNetworkConnected(this)) {
            flContainer.addView(outNetworkView);
            return;
        }
        flContainer.addView(mainPageView);
    }

    private void initHttp() {
        // A new presenter and callback are made on every call, including each offline retry.
        presenter = new MainPresenter();
        tabCallBack = new AlivcOkHttpClient.HttpCallBack<List<TabModel>>() {
            @Override
            public void onSuccess(BaseModel<List<TabModel>> data) {
                // presenter is read when the response arrives, so the most recently created
                // presenter is passed; the tab data reaches mainPageView even when the offline
                // view is the one on screen.
                mainPageView.setTabData(data.getData(), presenter);
            }

            // Errors are ignored, so the tabs stay unset until the offline view's retry calls
            // initHttp again.
            @Override
            public void onError(String errMsg) {
            }
        };
        presenter.request(tabCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ll_follow_camera:
                // A tap on the selected tab returns here, so the page is not removed and re-added.
                if (currentBottomPosition == 0) {
                    return;
                }
                flContainer.removeAllViews();
                // initWeb re-adds the main page, or the offline view when disconnected, rather
                // than restoring the previous view directly.
                initWeb();
                currentBottomPosition = 0;
                // The selected tab gets the highlight text color and selected icon, and the other
                // tab is set back to the plain color and icon.
                tvFollow.setTextColor(getResources().getColor(R.color.color_1C56F5));
                tvMy.setTextColor(getResources().getColor(R.color.color_444444));
                ivFollow.setImageResource(R.mipmap.camera_selected);
                ivMy.setImageResource(R.mipmap.my);
                break;

            case R.id.main_ll_my:
                if (currentBottomPosition == 1) {
                    return;
                }
                // myPageView is reused across switches; it is created once in init, so its state
                // survives tab changes.
                flContainer.removeAllViews();
                flContainer.addView(myPageView);
                currentBottomPosition = 1;
                tvMy.setTextColor(getResources().getColor(R.color.color_1C56F5));
                tvFollow.setTextColor(getResources().getColor(R.color.color_444444));
                ivMy.setImageResource(R.mipmap.my_selected);
                ivFollow.setImageResource(R.mipmap.camera_select);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The preference is read for every touch event, so consent given in the dialog takes
        // effect on the very next event without restarting.
        boolean isAgreePrivate = SharedPreferenceUtils.getSharePrivateAgreeStatus(MainActivity.this);
        if (!isAgreePrivate) {
            // Returning true consumes the event so no view in the activity receives it; the
            // dialog's own buttons still work because a dialog has its own window.
            dialog.show();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
