/*
 * Adds automatic subtitles in the editor. The cropped audio file is uploaded, its storage URL is
 * sent for recognition, and the returned task is polled. The recognized captions are split into
 * lines and added as compound-caption pasters through CaptionManager on the shared executor. An
 * integer state picks which of four child views is shown: 1 loading, 2 caption list, 3 font panel,
 * and 4 or 5 for the failure view. Font, color and outline choices go to every controller in
 * CaptionManager's list and are also cached in a CaptionDataFormat, which addCaptionAgain replays
 * in batches of three on the single-thread executor.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.model.OssModal;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.common.utils.DensityUtils;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.NetUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.dialog.CaptionTextDialog;
import com.aliyun.svideo.editor.manager.CaptionManager;
import com.aliyun.svideo.editor.modal.CaptionDataDto;
import com.aliyun.svideo.editor.modal.CaptionDataFormat;
import com.aliyun.svideo.editor.modal.CaptionTextModal;
import com.aliyun.svideo.editor.presenter.EditorPresenter;
import com.aliyun.svideosdk.common.AliyunColor;
import com.aliyun.svideosdk.common.struct.project.Source;
import com.aliyun.svideosdk.editor.AliyunPasterManager;
import com.aliyun.svideosdk.editor.impl.AliyunPasterControllerCompoundCaption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class CaptionView extends FrameLayout {

    private CaptionLoadingView mLoadingView;
    private CaptionMainView mMainEditView;
    private CaptionFontView mFontView;
    private CaptionFailedView mFailedView;
    private OnBottomCaptionClickListener mOnBottomListener;
    private String mCropAudioPath;
    private EditorPresenter mPresenter;
    private CaptionTextDialog mEditDialog;
    private AliyunPasterManager mPasterManager;
    private ExecutorService executorService;
    private ExecutorService singleExecutorService;
    private String audioOssUrl;
    /**
     * The state is read by updateView and selectView. 1 means recognition is pending or running, 2
     * shows the caption list and 3 the font panel. 4 means recognition returned no captions, and 5
     * means a network or service failure; both are passed on to the failed view.
     */
    private int currentState = 1;
    private boolean isShow = false;
    /**
     * This is true while addCaptionAgain is re-adding cached captions. It is volatile because a
     * pool thread sets it and isTabStickerFlag reads it from other threads.
     */
    private volatile boolean tabStickerFlag = false;
    /**
     * Holds the next index into the cached caption lists for TabStickerCallable. It goes back to 0
     * when a re-add run ends.
     */
    private volatile AtomicInteger currentStartIndex = new AtomicInteger(0);
    /**
     * Holds three parallel lists (text, start and duration) plus one shared set of style values.
     * The same index refers to the same caption in all three lists.
     */
    private CaptionDataFormat captionDataFormat;
    /**
     * Set by setPosition. While both sizes are 0, getPointF computes bottom 0 and height 100, so
     * captions are placed at (0, 100).
     */
    private int surfaceViewWidth = 0;
    private int surfaceViewHeight = 0;
    /**
     * A caption longer than this many characters is broken into lines by updateItemCaption.
     */
    private int baseItem = 18;
    /**
     * Holds the file names listed under the "font" asset folder, filled once in init. Index 0 is
     * the default font used when captions are first added.
     */
    private List<String> fontPathList = new ArrayList();

    public CaptionView(Context context) {
        this(context, null);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // FrameLayout. The four lookups below must run before initListener and updateView use
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.caption_view, this);
        mLoadingView = (CaptionLoadingView) findViewById(R.id.caption_loading_view);
        mMainEditView = (CaptionMainView) findViewById(R.id.caption_edit_view);
        mFontView = (CaptionFontView) findViewById(R.id.caption_font_view);
        mFailedView = (CaptionFailedView) findViewById(R.id.caption_failed_view);
        initListener();
        // currentState starts at 1, so this first refresh shows only the loading view.
        updateView();
        getFontPath();
        captionDataFormat = new CaptionDataFormat();
    }

    /**
     * 上传 OSS
     */
    private void uploadAudioToOss() {

        // With no network, state 5 and a retry tip are shown, so the user can restart from the
        // failed view.
        if (!NetUtils.isNetworkConnected(getContext())) {
            currentState = 5;
            updateView();
            mFailedView.updateTipText("网络错误，请重新识别字幕");
            ToastUtils.showInCenter(getContext(), "网络错误，请切换网络");
            return;
        }

        // A missing crop path is handled like a service error and leads to state 5.
        if (mCropAudioPath == null || mCropAudioPath.isEmpty()) {
            handleCaptionFailed(5);
            return;
        }

        File audioFile = new File(mCropAudioPath);
        // The presenter is created on first upload. doAnalysisAudio and the loading view's cancel
        // handler then reuse it.
        if (mPresenter == null) {
            mPresenter = new EditorPresenter();
        }
        mPresenter.uploadAudioFile(new AlivcOkHttpClient.HttpCallBack<OssModal>() {
            @Override
            public void onError(String msg) {
                handleCaptionFailed(5);
            }

            @Override
            public void onSuccess(BaseModel<OssModal> baseModel) {
                OssModal ossModal = baseModel.getData();
                // Only a non-empty storage URL continues to recognition; any other success
                // response is treated as a failure.
                if (ossModal == null || ossModal.getOssUrl() == null || ossModal.getOssUrl().isEmpty()) {
                    handleCaptionFailed(5);
                    return;
                }
                audioOssUrl = baseModel.getData().getOssUrl();
                doAnalysisAudio();
            }
        }, audioFile);
    }

    /**
     * 请求识别
     */
    private void doAnalysisAudio() {
        HashMap<String, String> params = new HashMap<>();
        // The single request parameter is the uploaded URL. The task id in the response is then
        // polled.
        params.put("ossUploadUrl", audioOssUrl);
        mPresenter.analysisAudio(new AlivcOkHttpClient.HttpCallBack<String>() {
            @Override
            public void onError(String msg) {
                handleCaptionFailed(5);
            }

            @Override
            public void onSuccess(BaseModel<String> baseModel) {
                String taskId = baseModel.getData();
                if (taskId == null || taskId.isEmpty()) {
                    handleCaptionFailed(5);
                    return;
                }
                // When polling finishes, a non-empty caption list leads to state 2. An empty list
                // leads to state 4, meaning nothing was recognized, and any error leads to state
                // 5.
                mPresenter.requestAudioTaskState(taskId, new EditorPresenter.OnPollCallback() {
                    @Override
                    public void onSuccess(CaptionDataDto captionDataDto) {
                        if (captionDataDto.getCaptionList().size() > 0) {
                            // The list is stored and the captions are queued for adding before
                            // state 2 is shown. This way the main view already holds the list when
                            // it becomes visible.
                            initDataAndAddCaptionList(captionDataDto.getCaptionList());
                            currentState = 2;
                            updateView();
                        } else {
                            handleCaptionFailed(4);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        handleCaptionFailed(5);
                    }
                });
            }
        }, params);
    }

    /**
     * Sets the failure state and refreshes the view. Callers pass 4 or 5.
     */
    private void handleCaptionFailed(int state) {
        currentState = state;
        updateView();
    }

    /**
     * 添加字幕
     */
    private void initDataAndAddCaptionList(List<CaptionTextModal> captionList) {
        // Splitting changes the caption texts in place. As a result, the main view, both
        // CaptionManager lists and the added pasters all get the multi-line text.
        divideCaptionText(captionList);
        mMainEditView.setCaptionMainList(captionList);
        CaptionManager.setDefaultFromEndCaptionList(captionList);
        CaptionManager.setLocalCaptionList(captionList);
        addCaption(captionList);
    }

    /**
     * 添加字幕
     */
    private void addCaption(List<CaptionTextModal> captionList) {
        // The pasters are added on the shared pool, so this method returns before any caption
        // exists.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Both helpers also store the position and the default font in captionDataFormat,
                // so addCaptionAgain can replay them.
                PointF pointF = getPointF();
                Source source = returnFontSource();
                List<AliyunPasterControllerCompoundCaption> pasterControllerList = new ArrayList<>();
                for (CaptionTextModal textModal : captionList) {
                    String text = textModal.getCaption();
                    // Times are scaled by 1,000,000 and the fraction is cut off. For example,
                    // start 1.5 and end 3.0 give start 1500000 and duration 1500000.
                    long start = (long) (textModal.getStart() * 1000.0 * 1000.0);
                    long duration = (long) ((textModal.getEnd() - textModal.getStart()) * 1000.0 * 1000.0);
                    AliyunPasterControllerCompoundCaption pasterController = CaptionManager.addCaptionWithStartTime(mPasterManager, text, source, start, duration, pointF);
                    pasterControllerList.add(pasterController);

                    //缓存 captionDataFormat
                    captionDataFormat.getText().add(text);
                    captionDataFormat.getStartTime().add(start);
                    captionDataFormat.getDuration().add(duration);
                    // The color is overwritten on each pass, so the cache keeps the color of the
                    // last controller added.
                    captionDataFormat.setColor(pasterController.getColor());
                }
                // CaptionManager's controller list is replaced only after the loop ends. The style
                // handlers read that list.
                CaptionManager.setControllerCompoundCaptionList(pasterControllerList);
            }
        });
    }

    /**
     * 字幕文本分割
     */
    private void divideCaptionText(List<CaptionTextModal> captionTextModalList) {
        for (CaptionTextModal captionTextModal : captionTextModalList) {
            updateItemCaption(captionTextModal);
        }
    }

    /**
     * 分割Item-Caption
     */
    private void updateItemCaption(CaptionTextModal captionTextItemModel) {
        String itemText = captionTextItemModel.getCaption();
        int length = itemText.length();
        // Worked example with 40 characters and baseItem 18: row = 40/18+1 = 3 and num = 40/3+2 =
        // 15. The lines are 0-15, 15-30 and 30-40. The +2 makes the earlier lines longer and
        // leaves the rest for the last line; a line that reaches the end of the text is the last
        // one, so a long caption can take fewer than row lines.
        if (length > baseItem) {
            int row = length / baseItem + 1;
            int num = length / row + 2;
            String captionStr = "";
            for (int i = 0; i < row; i++) {
                if (i == row - 1 || num * (i + 1) >= length) {
                    captionStr += itemText.substring(i * num, length);
                    break;
                } else {
                    captionStr += itemText.substring(num * i, num * (i + 1)) + "\n";
                }

            }
            // Text of baseItem characters or fewer is left as it is. Longer text is replaced by
            // the version with newline separators.
            captionTextItemModel.setCaption(captionStr);
        }

    }

    /**
     * @param i        字体ID
     * @param fontPath 字体层区路径
     */
    private void doCopyFont(final int i, String fontPath) {
        // An existing file at fontPath is never overwritten, so each font is copied only once. A
        // failed copy is printed and its partial file deleted, so the next call copies it again;
        // the caller still uses fontPath.
        File file = new File(fontPath);
        if (file.exists()) {
            return;
        }
        try {
            // The asset is read from "font/" plus the name at index i, the same list that fontPath
            // was built from.
            InputStream assetStream = getContext().getAssets().open("font" + File.separator + fontPathList.get(i));
            FileOutputStream outputStream = new FileOutputStream(new File(fontPath));
            byte[] buf = new byte[1024];
            int length = 0;
            // The file is copied in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = assetStream.read(buf)) != -1) {
                outputStream.write(buf, 0, length);
            }
            assetStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    private PointF getPointF() {
        // Centers the caption horizontally and puts it below a 4:3 region at the top. With
        // 1080x1920: 1080*3/4 = 810, bottom = 1110, y = 810 + 555 + 100 = 1465 and x = 540. The
        // point is also cached for replay.
        int bottom = surfaceViewHeight - (surfaceViewWidth * 3 / 4);
        int height = (surfaceViewWidth * 3 / 4) + (bottom / 2) + 100;
        int width = surfaceViewWidth / 2;
        PointF pointF = new PointF(width, height);
        captionDataFormat.setPointF(pointF);
        return pointF;
    }

    /**
     * @param i 选择字体
     */
    private void changeFont(int i) {
        // The font is copied from assets before it is applied, so the file exists when the
        // controllers load it. The new source is cached so that re-added captions use this font.
        String fontPath = Constants.SDCardConstants.getDir(getContext()) + fontPathList.get(i);
        doCopyFont(i, fontPath);
        applyFont(fontPath);

        //缓存 captionDataFormat
        Source source = new Source();
        source.setPath(fontPath);
        captionDataFormat.setSource(source);
    }

    private void initListener() {
        mLoadingView.setOnCancelClickListener(new CaptionLoadingView.OnCancelClickListener() {
            @Override
            public void onHideCaption() {
                // Stops polling the recognition task before the panel is hidden.
                mPresenter.cancelAudioTaskState();
                mOnBottomListener.onHideCaption();
            }
        });

        mMainEditView.setOnCaptionMainClickListener(new OnCaptionMainClickListener() {
            @Override
            public void editText(CaptionTextModal modal) {
                // Both editText variants open the same dialog; the modal argument is not used.
                showEditTextDialog();
            }

            @Override
            public void editText() {
                showEditTextDialog();
            }

            @Override
            public void editFont() {
                // State 3 swaps the caption list for the font panel.
                currentState = 3;
                updateView();
            }

            @Override
            public void delete() {
                // Goes back to state 1 without calling updateView, so the next selectView runs
                // recognition again. The cached captions go too, so none is added again.
                CaptionManager.removeAllCaption(mPasterManager);
                captionDataFormat = new CaptionDataFormat();
                currentState = 1;
                mOnBottomListener.onHideCaption();
            }

            @Override
            public void onHide() {
                mOnBottomListener.onHideCaption();
            }
        });

        mFontView.setOnCaptionFontClickListener(new OnCaptionFontClickListener() {
            @Override
            public void onHide() {
                // Closing the font panel returns to the caption list.
                currentState = 2;
                updateView();
            }

            @Override
            public void onChangeFont(final int i) {
                // Font and fill color respond only while the font view's type is 1. Outline
                // changes respond only at type 2.
                if (mFontView.getCurrentType() != 1) {
                    return;
                }
                changeFont(i);
            }

            @Override
            public void onChangeColor(int id) {
                if (mFontView.getCurrentType() != 1) {
                    return;
                }
                List<AliyunPasterControllerCompoundCaption> captionList = CaptionManager.getControllerCompoundCaptionList();
                // The resource color is converted once and shared by every update task. Each
                // controller is updated in its own task on the shared pool, while the cache is
                // updated on the calling thread.
                final AliyunColor color = new AliyunColor(getResources().getColor(id));
                for (final AliyunPasterControllerCompoundCaption item : captionList) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            CaptionManager.applyCaptionTextColorChanged(item, color);
                        }
                    });
                }

                //缓存 captionDataFormat
                captionDataFormat.setColor(color);
            }

            @Override
            public void onChangeOutlineVisible(boolean isChecked) {
                if (mFontView.getCurrentType() != 2) {
                    return;
                }
                // Checking the outline sets the stroke width to 10; unchecking sets it to 0.
                final int width = isChecked ? 10 : 0;
                List<AliyunPasterControllerCompoundCaption> captionList = CaptionManager.getControllerCompoundCaptionList();
                for (final AliyunPasterControllerCompoundCaption item : captionList) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            CaptionManager.applyCaptionTextStrokeWidthChanged(item, width);
                        }
                    });
                }

                //缓存 captionDataFormat
                captionDataFormat.setOutlineWidth(width);
            }

            @Override
            public void onChangeOutlineColor(int id) {
                if (mFontView.getCurrentType() != 2) {
                    return;
                }
                List<AliyunPasterControllerCompoundCaption> captionList = CaptionManager.getControllerCompoundCaptionList();
                final AliyunColor color = new AliyunColor(getResources().getColor(id));
                for (final AliyunPasterControllerCompoundCaption item : captionList) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            CaptionManager.applyCaptionTextStrokeColorChanged(item, color);
                        }
                    });
                }

                //缓存 captionDataFormat
                captionDataFormat.setOutlineColor(color);
            }
        });
        mFailedView.setOnCaptionFailedClickListener(new OnCaptionFailedClickListener() {
            @Override
            public void onQuit() {
                // Moves to state 1 without a refresh, so the next selectView shows loading and
                // runs recognition again.
                currentState = 1;
                mOnBottomListener.onHideCaption();
            }

            @Override
            public void onRestart() {
                // Shows the loading view again and then starts over from the upload.
                currentState = 1;
                updateView();
                uploadAudioToOss();
            }
        });
    }

    /**
     * 缓存字体
     */
    private Source returnFontSource() {
        // The default font is the first asset name. This runs on the pool thread from addCaption,
        // so the copy happens off the calling thread.
        String fontPath = Constants.SDCardConstants.getDir(getContext()) + fontPathList.get(0);
        doCopyFont(0, fontPath);
        //缓存 captionDataFormat
        Source source = new Source();
        source.setPath(fontPath);
        captionDataFormat.setSource(source);
        return source;
    }

    /**
     * 应用字体
     */
    private void applyFont(String fontPath) {
        final Source source = new Source();
        source.setPath(fontPath);
        List<AliyunPasterControllerCompoundCaption> aliyunPasterControllerCompoundCaptionList = CaptionManager.getControllerCompoundCaptionList();
        for (final AliyunPasterControllerCompoundCaption item : aliyunPasterControllerCompoundCaptionList) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    CaptionManager.applyCaptionTextFontTtfChanged(item, source);
                }
            });
        }
    }

    private void getFontPath() {
        try {
            // If listing fails, the list stays empty.
            String[] list = getContext().getAssets().list("font");
            fontPathList.addAll(Arrays.asList(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showEditTextDialog() {
        // The dialog is built once and reused. Each show reloads CaptionManager's local list and
        // clears the changed-text flag.
        if (mEditDialog == null) {
            mEditDialog = new CaptionTextDialog.Builder(getContext()).setDialogClickListener(new CaptionTextDialog.OnDialogClickListener() {
                @Override
                public void onConfirm(List<CaptionTextModal> captionTextModalList) {
                    // On confirm, the edited list updates the main view and the local list first.
                    // Only then are the changed texts pushed to the controllers.
                    mMainEditView.setCaptionMainList(captionTextModalList);
                    CaptionManager.setLocalCaptionList(captionTextModalList);
                    updateCaptionText(captionTextModalList);
                    mEditDialog.dismiss();
                }

                @Override
                public void onCancel() {

                }
            }).create();
        }
        mEditDialog.setCaptionList(CaptionManager.getLocalCaptionList());
        mEditDialog.setHasChangeText(false);
        mEditDialog.show();
    }

    /**
     * 修改字幕数据
     */
    private void updateCaptionText(List<CaptionTextModal> captionTextModalList) {
        List<AliyunPasterControllerCompoundCaption> captionList = CaptionManager.getControllerCompoundCaptionList();
        // Controllers and edited captions are paired by index, and only texts that differ are
        // applied again. This requires the edited list to be at least as long as the controller
        // list.
        for (int i = 0; i < captionList.size(); i++) {
            if (!captionList.get(i).getText().equals(captionTextModalList.get(i).getCaption())) {
                CaptionManager.applyCaptionTextChanged(captionList.get(i), captionTextModalList.get(i).getCaption());
            }
        }
    }

    public void selectView() {
        // The current state is shown first. Only state 1 starts a new upload, so states 2 to 5 are
        // kept when the panel is reopened.
        updateView();
        if (currentState != 1) {
            return;
        }
        uploadAudioToOss();
    }

    private void updateView() {
        // Each branch shows one child and hides the other three.
        if (currentState == 1) {
            mLoadingView.setVisibility(VISIBLE);
            mMainEditView.setVisibility(GONE);
            mFontView.setVisibility(GONE);
            mFailedView.setVisibility(GONE);
            // The exposure event fires on every refresh in state 1, not only on the first one.
            KpmUtil.exposureDpm("218.11.0.0");
        } else if (currentState == 2) {
            mMainEditView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            mFontView.setVisibility(GONE);
            mFailedView.setVisibility(GONE);
            // Entering state 2 also asks the host to show the paster bar.
            mOnBottomListener.onShowPasterViewBar();
        } else if (currentState == 3) {
            mFontView.setVisibility(VISIBLE);
            mLoadingView.setVisibility(GONE);
            mMainEditView.setVisibility(GONE);
            mFailedView.setVisibility(GONE);
        } else if (currentState == 5 || currentState == 4) {
            mFontView.setVisibility(GONE);
            mLoadingView.setVisibility(GONE);
            mMainEditView.setVisibility(GONE);
            mFailedView.setCaptionState(currentState);
            mFailedView.setVisibility(VISIBLE);
        }
    }

    /**
     * 添加底部导航栏的事件
     */
    public void setOnBottomItemClickListener(OnBottomCaptionClickListener bottomItemClickListener) {
        this.mOnBottomListener = bottomItemClickListener;
    }

    public void setPasterManager(AliyunPasterManager pasterManager) {
        this.mPasterManager = pasterManager;
    }

    public void setCropAudioPath(String cropAudioPath) {
        this.mCropAudioPath = cropAudioPath;
    }

    public void showSelf() {
        isShow = true;
        // Slides the panel back to its resting position over 300 ms. hideSelf moves it down by 203
        // dp.
        animate().translationY(0).setDuration(300);
    }

    public void hideSelf() {
        isShow = false;
        animate().translationY(DensityUtils.dip2px(getContext(), 203)).setDuration(300);
    }

    public boolean isTabStickerFlag() {
        return tabStickerFlag;
    }

    public boolean getShow() {
        return isShow;
    }

    public void setPosition(int width, int height) {
        // These sizes are used only by getPointF to place new captions.
        surfaceViewHeight = height;
        surfaceViewWidth = width;
    }

    /**
     * 设置线程池
     */
    public void setExecutorService(ExecutorService executorService, ExecutorService singleExecutorService) {
        this.executorService = executorService;
        this.singleExecutorService = singleExecutorService;
    }

    /**
     * 再次添加字幕
     */
    public void addCaptionAgain() {
        // Nothing is cached until recognition has added captions, so before that this call does
        // nothing.
        if (captionDataFormat.getText().size() == 0) {
            return;
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean flag = true;
                // The flag is raised before the existing captions are removed and stays up until
                // the last batch has been added.
                tabStickerFlag = true;
                CaptionManager.removeCaptionWithoutData(mPasterManager);
                try {
                    // 分批添加，直到全部字幕添加完成
                    while (flag) {
                        // Each batch is submitted to the single-thread executor and waited on, and
                        // the loop ends when a batch returns false. With 7 cached captions, the
                        // runs add 0-2, then 3-5, then 6.
                        Future<Boolean> submit = singleExecutorService.submit(new TabStickerCallable());
                        flag = submit.get();
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The index and flag are reset even when a batch throws, so the next call
                    // starts again from 0.
                    currentStartIndex.set(0);
                    tabStickerFlag = false;
                }
            }
        });
    }


    /**
     * 每次最多添加三条缓存的字幕，仍有剩余时返回 true
     */
    public class TabStickerCallable implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            List<AliyunPasterControllerCompoundCaption> captionList = CaptionManager.getControllerCompoundCaptionList();
            // The strict less-than takes the three-item branch only when more than three captions
            // remain. With 6 cached captions, the first call adds three and returns true, and the
            // second adds the last three through the else branch and returns false.
            if ((currentStartIndex.get() + 3) < captionDataFormat.getText().size()) {
                for (int i = 0; i < 3; i++) {
                    // Every re-added caption uses the shared cached style: font, fill color,
                    // position and outline. Style changes made after recognition therefore carry
                    // over.
                    captionList.add(CaptionManager.addCaptionWithController(mPasterManager, captionDataFormat.getText().get(currentStartIndex.get()), captionDataFormat.getSource(), captionDataFormat.getStartTime().get(currentStartIndex.get()), captionDataFormat.getDuration().get(currentStartIndex.get()), captionDataFormat.getColor(), captionDataFormat.getPointF(), captionDataFormat.getOutlineWidth(), captionDataFormat.getOutlineColor()));
                    currentStartIndex.getAndIncrement();
                }
                // The list from CaptionManager is appended to and then set back, so each batch
                // extends the list built by earlier batches.
                CaptionManager.setControllerCompoundCaptionList(captionList);
                return true;
            } else {
                for (int i = currentStartIndex.get(); i < captionDataFormat.getText().size(); i++) {
                    captionList.add(CaptionManager.addCaptionWithController(mPasterManager, captionDataFormat.getText().get(currentStartIndex.get()), captionDataFormat.getSource(), captionDataFormat.getStartTime().get(currentStartIndex.get()), captionDataFormat.getDuration().get(currentStartIndex.get()), captionDataFormat.getColor(), captionDataFormat.getPointF(), captionDataFormat.getOutlineWidth(), captionDataFormat.getOutlineColor()));
                    currentStartIndex.getAndIncrement();
                }
                CaptionManager.setControllerCompoundCaptionList(captionList);
                return false;
            }
        }
    }

}
