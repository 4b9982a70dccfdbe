/*
 * Shows the script details of one video template and lets the user edit, save or reset its script,
 * step to the previous or next template, open a preview or start recording for it. onCreate binds
 * the views, reads the user, builds the detail callback, wires the click listeners, takes the
 * template id from the launching intent and requests the detail. A successful response replaces
 * mCurrentModal and refreshes the header, script, reset and navigation views. videoId and
 * mCurrentModal are the shared state that save, reset, navigation and recording all read. Other
 * screens are told about changes through the RefreshMain and ScriptChange broadcasts, and an NPS
 * survey prompt is driven by counters kept in shared preferences.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.config.DialogType;
import com.aliyun.svideo.common.constant.VideoTagType;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.DateTimeUtils;
import com.aliyun.svideo.common.utils.HttpUtils;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.common.utils.UserManager;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.aliyun.svideo.common.widget.EditDialog;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.NpsCallBack;
import com.fensavio.KJYVideoTool.config.DefaultVideoParamConfig;
import com.fensavio.KJYVideoTool.model.VideoScriptModal;
import com.fensavio.KJYVideoTool.presenter.VideoScriptDetailPresenter;
import com.fensavio.KJYVideoTool.view.EmptyView;
import com.fensavio.KJYVideoTool.view.NpsDialog;

import java.util.HashMap;

/**
 * 脚本详情(/文案修改)页面
 */
public class VideoScriptDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView normalScriptScrollTv;
    private TextView animScriptScrollTv;

    private TextView headerTitle;
    private TextView headerDuration;
    private TextView headerTag;

    private ImageView headerImage;

    private ImageButton ibBack;
    private ImageView ivNps;

    private TextView recordBtn;

    private TextView animLenTv;
    private TextView normalLenTv;
    private TextView normalScriptTitle;
    private TextView normalScriptDesc;

    private ImageView resetIcon;
    private TextView resetTv;

    private TextView titleBar;

    private RelativeLayout animView;

    /**
     * Id of the template being shown. Prev and next overwrite it before the new detail arrives,
     * and save, reset, recording and the broadcasts all send whatever value it holds at that
     * moment.
     */
    private String videoId;

    private ImageView headerPlayIcon;

    private LinearLayout prevBtn;
    private LinearLayout nextBtn;

    private TextView nextBtnTv;
    private TextView prevBtnTv;
    private ImageView nextBtnIcon;
    private ImageView prevBtnIcon;
    /**
     * Stays null until the first successful detail response, and onClick ignores every tap while
     * it is null. After that it is only replaced by another non-null response.
     */
    private VideoScriptModal mCurrentModal;

    private VideoScriptDetailPresenter mPresenter;

    /**
     * Built once in initDetailRequest and reused for the first load and for every prev/next
     * request.
     */
    private AlivcOkHttpClient.HttpCallBack<VideoScriptModal> scriptDetailCallback;
    private UserManager.UserBean mUserInfo;

    /**
     * Created lazily on the first save and then reused, so every later save goes through the same
     * callback instance.
     */
    private AlivcOkHttpClient.HttpCallBack<Boolean> scriptSaveCallback;
    /**
     * Text sent in the latest save request. The save callback copies it into the model only after
     * the server answers true.
     */
    private String mCurrentScript = null;

    private EditDialog mEditDialog;

    private AlivcCustomAlertDialog mResetDialog;

    /**
     * Created lazily on the first reset and then reused for every later reset.
     */
    private AlivcOkHttpClient.HttpCallBack<String> scriptResetCallback;

    private NpsDialog npsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs before the layout below is inflated.
        ScreenAdapterUtils.adapterWidth(VideoScriptDetailActivity.this, VideoScriptDetailActivity.this.getApplication());
        // The light-status-bar flag asks the system to draw dark status bar icons over this
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_video_script_detail);

        normalScriptScrollTv = findViewById(R.id.normal_script_scroll_tv);
        animScriptScrollTv = findViewById(R.id.anim_script_scroll_tv);
        titleBar = findViewById(R.id.title_bar);
        recordBtn = findViewById(R.id.record_btn);
        ibBack = findViewById(R.id.title_back);
        normalLenTv = findViewById(R.id.normal_script_len);
        animLenTv = findViewById(R.id.anim_script_len);
        normalScriptTitle = findViewById(R.id.normal_script_title);
        normalScriptDesc = findViewById(R.id.normal_script_desc);
        resetIcon = findViewById(R.id.reset_iv);
        resetTv = findViewById(R.id.reset_tv);
        prevBtn = findViewById(R.id.prev_btn);
        nextBtn = findViewById(R.id.next_btn);
        animView = findViewById(R.id.anim_view);
        prevBtnTv = findViewById(R.id.prev_btn_tv);
        nextBtnTv = findViewById(R.id.next_btn_tv);
        prevBtnIcon = findViewById(R.id.prev_btn_ic);
        nextBtnIcon = findViewById(R.id.next_btn_ic);
        ivNps = findViewById(R.id.video_iv_nps);

        // Only the normal script view gets a scrolling movement method, so its long text can
        // scroll inside the view.
        normalScriptScrollTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        headerImage = findViewById(R.id.header_iv);
        headerTitle = findViewById(R.id.header_title);
        headerDuration = findViewById(R.id.header_duration);
        headerTag = findViewById(R.id.header_tag);
        headerPlayIcon = findViewById(R.id.header_play_icon);

        // Must run before updateViewByVip, because getNotVip reads mUserInfo and would fail on a
        // null user.
        initVipState();

        updateViewByVip();

        // Must run before initData, since requestDetail passes scriptDetailCallback and that field
        // is only set here.
        initDetailRequest();

        initListener();

        initData();
        // npsDialog must exist before onResume calls checkNpsCount. Because onResume always
        // follows onCreate, creating it here is enough.
        initNps();
    }

    /**
     * Used when the detail is missing or the request fails. It broadcasts RefreshMain with the
     * current id, then replaces the whole content view with an EmptyView. The view fields found
     * earlier still exist but are no longer shown.
     */
    private void addEmpty() {
        //更新结果
        Intent intent = new Intent("com.fensavio.KJYVideoTool.RefreshMain");
        intent.putExtra("RefreshId", videoId);
        sendBroadcast(intent);
        setContentView(new EmptyView(this));

    }

    private void initDetailRequest() {
        mPresenter = new VideoScriptDetailPresenter();
        scriptDetailCallback = new AlivcOkHttpClient.HttpCallBack<VideoScriptModal>() {
            @Override
            public void onSuccess(BaseModel<VideoScriptModal> model) {
                // A response with no data is treated as a missing template: the user sees a toast
                // and the screen switches to the empty view.
                if (model.getData() == null) {
                    ToastUtils.showInCenter(VideoScriptDetailActivity.this, "模版不存在");
                    addEmpty();
                    return;
                }
                mCurrentModal = model.getData();


                updateViewByTag();
                updateHeaderView();
                updateScript();
                updateResetBtn();
                updatePrevAndNextBtn();
            }

            @Override
            public void onError(String msg) {
                // Any request error also ends on the empty view. No toast is shown, unlike the
                // missing-data case.
                addEmpty();
            }
        };
    }

    /**
     * The cover URL goes through HttpUtils.formatHttpUrl before loading. The duration label is the
     * video_duration string followed by DateTimeUtils.calculateDuration of the model's duration.
     * The tag view is hidden when the tag is null or empty.
     */
    private void updateHeaderView() {
        new ImageLoaderImpl().loadImage(VideoScriptDetailActivity.this,
                HttpUtils.formatHttpUrl(mCurrentModal.getVideoCoverUrl()),
                new ImageLoaderOptions.Builder()
                        .centerCrop()
                        .placeholder(R.mipmap.picture)
                        .error(R.mipmap.loading_failed)
                        .roundCorner()
                        .build())
                .into(headerImage);
        headerDuration.setText(getResources().getString(R.string.video_duration) +
                DateTimeUtils.calculateDuration(mCurrentModal.getVideoDuration()));
        headerTitle.setText(mCurrentModal.getVideoTitle());
        String tag = mCurrentModal.getVideoTag();
        if (tag != null && !tag.isEmpty()) {
            headerTag.setVisibility(View.VISIBLE);
            headerTag.setText(tag);
        } else {
            headerTag.setVisibility(View.GONE);
        }
    }

    private void updateScript() {
        updateAnimScript();
        updateNormalScript();
    }

    private void updateAnimScript() {
        String animScript = mCurrentModal.getAnimationScriptContent();
        // With no animation script, the animation views show an empty one, not the previous
        // template's.
        if (animScript == null) {
            animScript = "";
        }
        // The count is the String length. For example, a script "abc" shows "（共3字）".
        animLenTv.setText("（共" + animScript.length() + "字）");
        animScriptScrollTv.setText(animScript);
    }

    /**
     * Unlike the animation script, a null normal script leaves the previous text and count in
     * place and sends no broadcast. This runs after each detail load, save and reset, so each of
     * those announces the current text and id through ScriptChange.
     */
    private void updateNormalScript() {
        String normalScript = mCurrentModal.getVideoScriptContent();
        if (normalScript != null) {
            normalScriptScrollTv.setText(normalScript);
            //更新预览
            normalLenTv.setText("（共" + normalScript.length() + "字）");
            final Intent intent = new Intent("com.fensavio.KJYVideoTool.ScriptChange");
            intent.putExtra("ScriptChangeText", normalScript);
            intent.putExtra("ScriptChangeId", videoId);
            sendBroadcast(intent);

        }
    }

    /**
     * Each direction is greyed out, its text disabled and its icon unselected when its id is null
     * or empty. The click listener sits on the container layout, not on this text view, so onClick
     * checks the id again before navigating.
     */
    private void updatePrevAndNextBtn() {
        String prevId = mCurrentModal.getPreviousId();
        if (prevId == null || prevId.isEmpty()) {
            prevBtnTv.setTextColor(getResources().getColor(R.color.color_B0B0B0));
            prevBtnTv.setEnabled(false);
            prevBtnIcon.setSelected(false);
        } else {
            prevBtnTv.setTextColor(getResources().getColor(R.color.alivc_common_font_gray_666));
            prevBtnTv.setEnabled(true);
            prevBtnIcon.setSelected(true);
        }
        String nextId = mCurrentModal.getNextId();
        if (nextId == null || nextId.isEmpty()) {
            nextBtnTv.setTextColor(getResources().getColor(R.color.color_B0B0B0));
            nextBtnTv.setEnabled(false);
            nextBtnIcon.setSelected(false);
        } else {
            nextBtnTv.setTextColor(getResources().getColor(R.color.alivc_common_font_gray_666));
            nextBtnTv.setEnabled(true);
            nextBtnIcon.setSelected(true);
        }
    }

    /**
     * The own flag set by a successful save makes the reset controls blue and enabled. A
     * successful reset clears it again. resetAction also refuses to open its dialog while the flag
     * is false.
     */
    private void updateResetBtn() {
        if (mCurrentModal.isOwnFlag()) {
            resetTv.setTextColor(getResources().getColor(R.color.color_0040DF));
            resetIcon.setSelected(true);
            resetIcon.setEnabled(true);
        } else {
            resetTv.setTextColor(getResources().getColor(R.color.alivc_common_font_gray_999));
            resetIcon.setSelected(false);
            resetIcon.setEnabled(false);
        }
    }

    /**
     * The title and the description under the script depend on the video type. The non-VIP check
     * uses the same condition as getNotVip and overrides the description. The IMAGE type hides the
     * play icon and duration, and other types show them again, so navigating between types stays
     * consistent.
     */
    private void updateViewByTag() {
        int type = mCurrentModal.getVideoType();
        String scriptDesc;
        if (type == VideoTagType.ANIMATION) {
            titleBar.setText("编辑动画脚本");
            animView.setVisibility(View.VISIBLE);
            normalScriptTitle.setText("开头脚本文案");
            scriptDesc = "点击开头脚本文案可进行自定义编辑";
        } else {
            titleBar.setText("编辑脚本");
            animView.setVisibility(View.GONE);
            normalScriptTitle.setText("脚本文案");
            scriptDesc = "点击脚本文案可进行自定义编辑";
        }
        if (SharedPreferenceUtils.getTku(this).isEmpty() || !mUserInfo.getVip()) {
            scriptDesc = "非会员不可编辑脚本";
        }
        if (mCurrentModal.getVideoType() == VideoTagType.IMAGE) {
            headerPlayIcon.setVisibility(View.GONE);
            headerDuration.setVisibility(View.GONE);
        } else {
            headerPlayIcon.setVisibility(View.VISIBLE);
            headerDuration.setVisibility(View.VISIBLE);
        }
        normalScriptDesc.setText(scriptDesc);
    }


    /**
     * Runs once in onCreate and only ever hides the reset controls. Nothing in this class makes
     * them visible again later.
     */
    private void updateViewByVip() {
        if (getNotVip()) {
            resetIcon.setVisibility(View.GONE);
            resetTv.setVisibility(View.GONE);
        }
    }

    /**
     * A user counts as non-VIP when the stored tku is empty or the user's VIP flag is false.
     * Either condition alone is enough.
     */
    private boolean getNotVip() {
        return SharedPreferenceUtils.getTku(this).isEmpty() || !mUserInfo.getVip();
    }

    private void initData() {
        // Reads the same "id" extra that startVideoDetailActivity puts in the intent.
        videoId = getIntent().getStringExtra("id");
        requestDetail();
    }

    private void requestDetail() {
        // The only request parameter is the current videoId.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", videoId);
        mPresenter.requestDetail(params, scriptDetailCallback);
    }

    private void initVipState() {
        mUserInfo = UserManager.getInstance();
    }

    private void saveScript(String script) {
        // Stored before the request so that updateAfterSave can apply the exact text the server
        // accepted.
        mCurrentScript = script;
        if (scriptSaveCallback == null) {
            scriptSaveCallback = new AlivcOkHttpClient.HttpCallBack<Boolean>() {
                @Override
                public void onSuccess(BaseModel<Boolean> model) {
                    // Only a true result counts as saved: it shows the success toast, updates the
                    // model and closes the dialog. A false or missing result changes nothing.
                    if (Boolean.TRUE.equals(model.getData())) {
                        ToastUtils.showInCenter(VideoScriptDetailActivity.this, "保存成功");
                        // 后台编辑有结果
                        VideoScriptDetailActivity.this.updateAfterSave();
                    }
                }

                @Override
                public void onError(String msg) {
                    // On failure nothing is shown to the user. Only a message containing 模板信息
                    // triggers a RefreshMain broadcast for the current id, and the edit dialog
                    // stays open.
                    if (msg.indexOf("模板信息") > -1) {
                        //更新结果
                        Intent intent = new Intent("com.fensavio.KJYVideoTool.RefreshMain");
                        intent.putExtra("RefreshId", videoId);
                        sendBroadcast(intent);
                    }
                }
            };
        }
        HashMap<String, String> params = new HashMap<>(2);
        params.put("id", videoId);
        params.put("videoScriptContent", script);
        mPresenter.requestSave(params, scriptSaveCallback);
    }

    /**
     * Called only from the save callback, which is reachable only from the edit dialog's confirm,
     * so mEditDialog is already built here. Setting the own flag enables the reset controls
     * through updateResetBtn.
     */
    private void updateAfterSave() {
        mCurrentModal.setVideoScriptContent(mCurrentScript);
        mCurrentModal.setOwnFlag(true);

        updateNormalScript();
        updateResetBtn();
        mEditDialog.hide();
    }

    /**
     * The server returns the script to restore. The reset dialog is hidden only when that script
     * is non-empty, so after an error or an empty result it stays open.
     */
    private void resetScript() {
        if (scriptResetCallback == null) {
            scriptResetCallback = new AlivcOkHttpClient.HttpCallBack<String>() {
                @Override
                public void onSuccess(BaseModel<String> model) {
                    String script = model.getData();
                    // A missing or empty script from the server leaves the model, views and dialog
                    // as they were.
                    if (script == null || script.isEmpty()) {
                        return;
                    }
                    // Clearing the own flag greys out the reset controls until the next successful
                    // save.
                    mCurrentModal.setVideoScriptContent(script);
                    mCurrentModal.setOwnFlag(false);

                    updateNormalScript();
                    updateResetBtn();
                    mResetDialog.hide();
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.showInCenter(VideoScriptDetailActivity.this, msg);
                }
            };
        }
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", videoId);
        mPresenter.requestReset(params, scriptResetCallback);
    }

    /**
     * All listeners route to onClick. reset_tv and reset_iv share one case there, so tapping
     * either the label or the icon starts a reset.
     */
    private void initListener() {
        ibBack.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        normalScriptScrollTv.setOnClickListener(this);
        resetIcon.setOnClickListener(this);
        resetTv.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        ivNps.setOnClickListener(this);
    }

    /**
     * When the survey dialog reports exit, the NPS icon is shown and flag 2 is stored.
     * checkNpsCount treats flag 2 as "always show the icon" on later resumes.
     */
    private void initNps() {
        npsDialog = new NpsDialog(this, new NpsCallBack() {
            @Override
            public void exit() {
                ivNps.setVisibility(View.VISIBLE);
                //开启icon
                SharedPreferenceUtils.setNpsFlag(VideoScriptDetailActivity.this, 2);
            }
        });
    }

    /**
     * Static entry point. The id it stores under "id" is what initData reads.
     */
    public static void startVideoDetailActivity(Context context, String id){
        Intent intent = new Intent(context, VideoScriptDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Taps before the first successful detail load are ignored, because every case below reads
        // mCurrentModal.
        if (mCurrentModal == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.header_iv: {
                // 视频预览
                VideoModelActivity.startVideoActivity(this, videoId, mCurrentModal.getVideoType());
                KpmUtil.clickDpm("218.9.1.0");
                break;
            }
            case R.id.title_back: {
                this.onBackPressed();
                break;
            }
            case R.id.normal_script_scroll_tv: {
                KpmUtil.clickDpm("218.9.4.0");
                // For non-VIP users the click is still logged, but the edit dialog never opens.
                if (getNotVip()) {
                    return;
                }
                showEditDialog();
                break;
            }
            case R.id.record_btn: {
                // 点击一键录制
                KpmUtil.clickDpm("218.9.5.0");
                // Recording needs API 18 (JELLY_BEAN_MR2) or newer. Older devices only get a
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    jumpToRecorder();
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.recorder_low_version_tip));
                }
                break;
            }
            case R.id.reset_tv:
            case R.id.reset_iv: {
                // 点击重置
                KpmUtil.clickDpm("218.9.2.0");
                resetAction();
                break;
            }
            case R.id.prev_btn: {
                // 点击上一个
                String preId = mCurrentModal.getPreviousId();
                if (preId == null || preId.isEmpty()) {
                    ToastUtils.showInCenter(this, "没有上一个了");
                    return;
                }
                // Only videoId changes here. mCurrentModal keeps the old template until the detail
                // callback succeeds, and a failed request ends on the empty view.
                videoId = preId;
                requestDetail();
                KpmUtil.clickDpm("218.9.6.1");
                break;
            }
            case R.id.next_btn: {
                // 点击下一个
                String nextId = mCurrentModal.getNextId();
                if (nextId == null || nextId.isEmpty()) {
                    ToastUtils.showInCenter(this, "没有下一个了");
                    return;
                }
                videoId = nextId;
                requestDetail();
                KpmUtil.clickDpm("218.9.6.2");
                break;
            }
            case R.id.video_iv_nps: {
                //NPS
                ivNps.setVisibility(View.GONE);
                npsDialog.setAccessSource("232");
                npsDialog.show();
                SharedPreferenceUtils.setNpsFlag(this, 1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The dialog is built once and reused. Each time it opens it is refilled with the model's
     * current script, so text typed but not saved in an earlier session is not kept. onCancel does
     * nothing here.
     */
    private void showEditDialog() {
        if (mEditDialog == null) {
            mEditDialog = new EditDialog.Builder(VideoScriptDetailActivity.this)
                    .setDialogClickListener(new EditDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm(String scriptString) {
                            saveScript(scriptString);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .create();
        }
        mEditDialog.setEditTextAndListen(mCurrentModal.getVideoScriptContent());
        mEditDialog.show();
        KpmUtil.exposureDpm("218.10.0.0");
    }

    private void resetAction() {
        // Only a template with the own flag can be reset. Otherwise the tap does nothing beyond
        // the click log.
        if (!mCurrentModal.isOwnFlag()) {
            return;
        }
        if (mResetDialog == null) {
            mResetDialog = new AlivcCustomAlertDialog.Builder(VideoScriptDetailActivity.this)
                    .setNoTitle(true)
                    .setDialogType(DialogType.DELETE)
                    .setMessage("重置脚本后，你编辑的脚本将被清除")
                    .setDialogClickListener("确认重置", "再想一想",
                            new AlivcCustomAlertDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirm only starts the request. resetScript's callback
                                    // hides the dialog once the server returns a non-empty script.
                                    resetScript();
                                    KpmUtil.clickDpm("218.9.3.1");
                                }

                                @Override
                                public void onCancel() {
                                    mResetDialog.hide();
                                    KpmUtil.clickDpm("218.9.3.2");
                                }
                            })
                    .create();
        }
        mResetDialog.show();
        KpmUtil.exposureDpm("218.9.3.0");
    }

    private void jumpToRecorder(){
        // A failure to store the id is swallowed so that recording still starts.
        try {
            SharedPreferenceUtils.setVideoId(VideoScriptDetailActivity.this,videoId);
        } catch (Exception ignored) {
        }

        AlivcSvideoRecordActivity.startRecord(this,new AlivcRecordInputParam.Builder()
                        .setResolutionMode(3)
                        .setRatioMode(1)
                        .setMaxDuration(5 * 60 * 1000)
                        .setMinDuration(1000)
                        .setVideoQuality(DefaultVideoParamConfig.Recorder.VIDEO_QUALITY)
                        .setGop(5)
                        .setVideoCodec(DefaultVideoParamConfig.Recorder.VIDEO_CODEC)
                        .build()
                ,videoId,mCurrentModal.getVideoType());
    }

    /**
     * The stored count is always passed to the dialog. Flag 2 always means the icon is shown with
     * no prompt. At count 3, or at a count matching the loop below, flag 0 opens the survey with
     * source "231" and moves to flag 1, and flag 1 shows the icon and moves to flag 2.
     */
    private void checkNpsCount() {
        double coefficient = 0;
        int npsCount = SharedPreferenceUtils.getNpsCount(this);
        int npsFlag = SharedPreferenceUtils.getNpsFlag(this);
        npsDialog.setShowTimes(npsCount);
        if (npsFlag == 2) {
            ivNps.setVisibility(View.VISIBLE);
            return;
        }
        if (npsCount == 3) {
            if (npsFlag == 0) {
                ivNps.setVisibility(View.GONE);
                npsDialog.setAccessSource("231");
                npsDialog.show();
                SharedPreferenceUtils.setNpsFlag(this, 1);
            } else if (npsFlag == 1) {
                ivNps.setVisibility(View.VISIBLE);
                SharedPreferenceUtils.setNpsFlag(this, 2);
            }
            return;
        }
        // 计数为 i^2 * (i - 1)（i 从 4 起）时触发
        for (int i = 4; coefficient < npsCount; i++) {
            coefficient = Math.pow(i, 2) * (i - 1);
            if (npsCount != coefficient) {
                continue;
            }
            if (npsFlag == 0) {
                ivNps.setVisibility(View.GONE);
                npsDialog.setAccessSource("231");
                npsDialog.show();
                SharedPreferenceUtils.setNpsFlag(this, 1);
            } else if (npsFlag == 1) {
                ivNps.setVisibility(View.VISIBLE);
                SharedPreferenceUtils.setNpsFlag(this, 2);
            }
        }
    }

    /**
     * Runs on every return to this screen, so the NPS prompt can also appear after coming back
     * from the recorder or the preview.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KpmUtil.exposureDpm("218.9.0.0");
        checkNpsCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The icon is hidden whenever the screen stops. checkNpsCount on the next resume decides
        // whether it comes back, as it does under flag 2.
        ivNps.setVisibility(View.GONE);
    }
}
