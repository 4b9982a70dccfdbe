/*
 * Runs the contact page: back either returns normally or, when started with inType 1, reopens
 * MainActivity, and the download button saves the bundled contact_me_entity image to the device
 * gallery. Saving needs the storage permission group; if the check fails the permissions are
 * requested and the save resumes from onRequestPermissionsResult, while a refusal leads to a
 * dialog that can open the app's system settings. The save runs on a worker thread, writes a JPEG
 * file, publishes it to MediaStore or the media scanner depending on API level, then shows a short
 * success dialog on the UI thread.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aliyun.common.utils.BitmapUtil;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.PermissionUtils;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.ThreadUtils;
import com.aliyun.svideo.common.utils.UriUtils;
import com.aliyun.svideo.common.widget.SuccessDialog;
import com.fensavio.KJYVideoTool.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**联系客服界面*/
public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    /**返回按钮*/
    private ImageButton ibBack;
    /**保存到相册按钮*/
    private LinearLayout downloadBtn;
    /**
     * Both storage permissions are checked and requested together as one group.
     */
    private String[] permission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult handles any result the
     * same way without comparing it.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    // 进入类型，为1时返回键回到首页
    private int inType = 0;
    /**
     * Created lazily by showPermissionDialog and kept, so repeated refusals reuse one dialog
     * instead of stacking new ones.
     */
    AlertDialog openAppDetDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenAdapterUtils.adapterWidth(this,this.getApplication());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_contact);
        ibBack = findViewById(R.id.contact_ib_back);
        downloadBtn = findViewById(R.id.download_btn);

        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //联系客服页面的曝光埋点
        KpmUtil.exposureDpm("218.6.0.0");
    }

    private void initData(){
        // Read once in onCreate; a missing extra leaves 0, which keeps the default back behaviour.
        inType = getIntent().getIntExtra("inType",0);
    }

    private void initListener(){
        ibBack.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contact_ib_back:
                onBackPressed();
                break;
            case R.id.download_btn:

                // If the check fails, the save waits for the system permission result; otherwise
                // it starts at once.
                if (!PermissionUtils.checkPermissionsGroup(this, permission)) {
                    PermissionUtils.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
                    //联系客服页面的存储权限弹窗的曝光埋点
                    KpmUtil.exposureDpm("218.6.2.1");
                } else {
                    savePhoto();
                }
                //联系客服页面的保存到相册点击埋点
                KpmUtil.clickDpm("218.6.2.0");
                break;
                default: break;
        }
    }

    /**
     * 保存图片到本地相册
     */
    private void savePhoto(){
        // The image decode and file write run off the UI thread; only the success dialog is posted
        // back to it.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Named by the current time: at currentTimeMillis 1000 the file is <storage
                // dir>/1000-wx-photo.jpg, so saves made in different milliseconds never overwrite
                // each other.
                String imgPath = Constants.SDCardConstants.getDir(getApplicationContext()) + File.separator + System.currentTimeMillis() + "-wx-photo.jpg";
                try {
                    Drawable drawable = getResources().getDrawable(R.mipmap.contact_me_entity);
                    // The cast assumes the drawable is a BitmapDrawable; any other type throws and
                    // is caught below, so nothing is saved or shown.
                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                    BitmapUtil.generateFileFromBitmap(bitmap, imgPath, "jpg");
                    // From Android 10 (Q) the file is copied into MediaStore on another worker
                    // thread; older versions ask the media scanner to index the path as image/jpeg
                    // so the gallery lists it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ThreadUtils.runOnSubThread(new Runnable() {
                            @Override
                            public void run() {
                                UriUtils.saveImgToMediaStore(getApplicationContext(), imgPath);
                            }
                        });
                    } else {
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[] {imgPath}, new String[] {"image/jpeg"}, null);
                    }
                    // Dialogs must be created and shown on the UI thread, hence the post back.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final SuccessDialog mSuccessDialog = new SuccessDialog(ContactActivity.this, "已保存到相册");
                            mSuccessDialog.show();
                            //联系客服页面的保存到相册弹窗的曝光埋点
                            KpmUtil.clickDpm("218.6.2.4");
                            // A one-shot Timer closes the success dialog after 1000 ms.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mSuccessDialog.dismiss();
                                    // Ends the timer's thread too.
                                    timer.cancel();
                                }
                            }, 1000);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only printed; the user gets neither the success dialog nor an
                    // error message.
                    e.printStackTrace();

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Starts true and turns false at the first denied entry; an empty grantResults array
        // therefore counts as granted.
        boolean isPermissionGranted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false;
                break;
            }
        }

        //联系客服页面的存储权限弹窗的按钮点击埋点
        KpmUtil.clickDpm(isPermissionGranted?"218.6.2.2":"218.6.2.3");
        // Granted resumes the deferred save; refused explains why and offers the settings page.
        if (isPermissionGranted) {
            savePhoto();
        } else {
            showPermissionDialog();
        }
        // The superclass is still notified after this activity has handled the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPermissionDialog() {
        // A new builder is made on each call, but only the first one becomes the dialog; later
        // calls reuse it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("集客跟拍助手需要访问 \"相册\"，否则会影响保存图片功能，请到 \"应用信息 -> 权限\" 中设置！");

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:  // "去设置"按钮打开应用详情设置
                        Intent intent = new Intent();
                        // Opens this app's details page in system settings; the package: URI
                        // selects the app.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // These flags keep the settings page out of this app's history stack and
                        // out of the recents list once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: // "暂不设置"按钮仅关闭弹窗
                        break;
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton("去设置", buttonListener);
        // Not cancelable: back or an outside tap cannot close it, so the user must choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton("暂不设置", buttonListener);
        if (openAppDetDialog == null) {
            openAppDetDialog = builder.create();
        }
        // The isShowing check stops a second show while the same dialog is already up.
        if (openAppDetDialog != null && !openAppDetDialog.isShowing()) {
            openAppDetDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // inType为1时，返回键回到首页
        if (inType == 1) {
            // Opens MainActivity instead of finishing; as singleTask it comes back to the front and
            // the pages above it, this one included, are closed.
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // Any other inType keeps the default back behaviour.
            super.onBackPressed();
        }
    }
}
