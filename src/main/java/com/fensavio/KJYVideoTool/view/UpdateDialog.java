/*
 * Shows an app-update prompt built from an UpdateVersionModel: a title, a version and one bullet
 * row per description line. The update button installs an already downloaded package if it exists;
 * otherwise it starts a download through DownloaderManager and installs once that finishes. When
 * updateType is 1 the close icon is hidden and the back key ends the process, so the prompt cannot
 * be skipped. The package name is copied to ParamsConfig at construction and also names the APK
 * under ParamsConfig.downloadParentDir.
 */
package com.fensavio.KJYVideoTool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.downloader.DownloaderManager;
import com.aliyun.svideo.downloader.FileDownloaderCallback;
import com.aliyun.svideo.downloader.FileDownloaderModel;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.config.ParamsConfig;
import com.fensavio.KJYVideoTool.model.UpdateVersionModel;

import java.io.File;

public class UpdateDialog extends Dialog {

    private ImageView ivClose;
    private LinearLayout llContainer;
    private Button btUpdate;

    private UpdateVersionModel model;

    private TextView tvTitle, tvNumber;

    public UpdateDialog(Context context, UpdateVersionModel model) {
        super(context);
        this.model = model;

        // Published globally at construction, before the dialog is shown; model must be non-null
        // here or this line throws.
        ParamsConfig.updatePackageName = model.getPackageName();
    }

    @Override
    public void onBackPressed() {
        //如果是强制更新则点返回直接退出app
        if (isShowing() && this.model.getUpdateType() == 1)
            System.exit(0);
        // For any other update type, or when not showing, the default back handling closes the
        // dialog.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, null);
        setContentView(view);
        ivClose = view.findViewById(R.id.dialog_update_iv_close);
        llContainer = view.findViewById(R.id.dialog_update_ll_tv_container);
        btUpdate = view.findViewById(R.id.dialog_update_bt_update);
        tvTitle = view.findViewById(R.id.dialog_update_tv_title);
        tvNumber = view.findViewById(R.id.dialog_update_tv_version_number);

        initView();
        initListener();

    }

    private void initView() {
        Window window = getWindow();
        // Padding removed and width and height set to MATCH_PARENT so the layout fills the whole
        // window instead of the default dialog size.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.alivc_common_bg_transparent);


        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(attributes);


        tvTitle.setText(model.getTitle());
        tvNumber.setText("v" + model.getVersion());
        // Each description string becomes its own row; an empty list leaves the container empty.
        for (String describe : model.getDescribes()) {
            llContainer.addView(new BulePointTextView(getContext(), describe));
        }
        // INVISIBLE hides the close icon but keeps its space in the layout.
        if (model.getUpdateType() == 1) {
            ivClose.setVisibility(View.INVISIBLE);
        }

    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭弹窗
                KpmUtil.clickDpm("218.12.0.2");
                dismiss();
            }
        });

        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model's package name becomes the file name, so a name with a slash or
                // backslash, or one File would shorten, is refused and the dialog just closes;
                // "app.apk" passes, "a/b.apk" does not.
                if (!isPlainFileName(model.getPackageName() + ".apk")) {
                    dismiss();
                    return;
                }
                // The same path is rebuilt in the download callback; both must match the
                // destination passed to addTaskAndStart.
                File file = new File(ParamsConfig.downloadParentDir + model.getPackageName()+".apk");
                // Any existing file at this path is treated as the package and opened directly,
                // with no download.
                if (file.exists()) {
                    openFile(file);
                    dismiss();
                } else {

                    DownloaderManager.getInstance().getDbController().getPathByUrl(model.getAndroidDownloadUrl());

                    FileDownloaderModel downloaderModel = DownloaderManager.getInstance().addTaskAndStart(model.getAndroidDownloadUrl(), ParamsConfig.downloadParentDir + model.getPackageName() + ".apk");
                    // The listener is keyed by the new task id; onFinish checks the file exists
                    // again before opening it.
                    DownloaderManager.getInstance().addFileDownloadListener(downloaderModel.getTaskId(), new FileDownloaderCallback() {
                        @Override
                        public void onFinish(int taskId, String url) {
                            super.onFinish(taskId, url);
                            //下载完成后打开安装包
                            File file = new File(ParamsConfig.downloadParentDir + model.getPackageName() + ".apk");
                            if (file.exists()) {
                                openFile(file);
                            }
                        }
                    });
                    // The click event code depends on the update type; other types log nothing.
                    if (model.getUpdateType() == 1) {
                        KpmUtil.clickDpm("218.11.0.1");
                    } else if (model.getUpdateType() == 2) {
                        KpmUtil.clickDpm("218.12.0.1");
                    }
                    // The dialog closes right after the download starts; installation happens
                    // later from the callback.
                    dismiss();
                }

            }
        });

    }

    /**
     * True only for a bare file name: no '/' or '\\', and File.getName returns it unchanged;
     * "..\\app.apk" fails on the backslash.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".basefileprovider", file), "application/vnd.android.package-archive");
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }
}
