/*
 * Full-screen, bottom-anchored dialog for editing text of up to 3000 characters. Builder.create
 * inflates the layout, sizes it to the screen width, runs initView and attaches the listener.
 * setEditTextAndListen must follow, since it stores the initial text and wires the watcher for the
 * confirm button. Confirm, cancel and back compare the current text with that initial text by MD5.
 * Unchanged text closes the dialog; changed text on confirm saves, while cancel asks whether to
 * save or discard. Buttons and the alert report click or exposure codes through KpmUtil.
 */
package com.aliyun.svideo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.svideo.common.R;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.MD5Utils;
import com.aliyun.svideo.common.utils.ToastUtils;

public class EditDialog extends Dialog implements View.OnClickListener{


    private OnDialogClickListener mDialogClickListener;
    /**
     * Only the one-argument constructor sets this, and updateConfirmButton reads it for colors.
     */
    private Context mContext;
    private EditText mEditText;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextWatcher mWatcher;
    /**
     * Unsaved-changes alert, built on first need and then hidden and shown again rather than
     * rebuilt.
     */
    AlivcCustomAlertDialog mDialog;
    /**
     * Initial text from setEditTextAndListen, compared on confirm, cancel and back. It stays null
     * until that call.
     */
    private String prevText = null;
    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public EditDialog(Context context) {
        this(context, R.style.Dialog);
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag and the match-parent window make the dialog cover the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // set Dialog window Size
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * Needs the content view already set, so Builder.create calls it after setContentView.
     */
    private void initView() {
        cancelBtn = findViewById(R.id.cancel_action);
        confirmBtn = findViewById(R.id.confirm_action);
        mEditText = findViewById(R.id.edit_text);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // Caps input at 3000 characters, the same upper bound that updateConfirmButton checks.
        mEditText.setFilters(new InputFilter[]{new MaxTextLengthFilter(getContext(),3000)});

    }


    public void setEditTextAndListen(String text){
        prevText = text;
        // The watcher is added before setText, so the initial text also passes through
        // afterTextChanged, and the length filter trims it as well.
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateConfirmButton(editable.toString());
            }
        };
        mEditText.addTextChangedListener(mWatcher);
        mEditText.setText(text);
        // Sets the button state from the given text.
        updateConfirmButton(text);



    }

    /**
     * 更新按钮状态
     */
    private void updateConfirmButton(String msg){
        // One to 3000 characters give a selected button with white text. Empty text, for example
        // after everything is deleted, turns it unselected and gray. The button stays clickable
        // either way, and saveAction rejects empty text itself.
        if(msg.length()>0 && msg.length()<=3000){
            confirmBtn.setSelected(true);
            confirmBtn.setTextColor(mContext.getResources().getColor(R.color.alivc_common_font_white));
        }else{
            confirmBtn.setSelected(false);
            confirmBtn.setTextColor(mContext.getResources().getColor(R.color.alivc_common_font_gray_999));
        }
    }

    @Override
    public void onClick(View view) {

            int viewId = view.getId();
            if (viewId == R.id.confirm_action) {
                KpmUtil.clickDpm("218.10.1.0");
                // Without a listener, confirm only logs the click and does nothing else.
                if (mDialogClickListener != null) {
                    // Equal digests mean nothing was edited, so the dialog closes without
                    // notifying the listener.
                    if(MD5Utils.getMD5(mEditText.getText().toString()).equals(MD5Utils.getMD5(prevText))){
                        dismiss();
                    }else {
                        saveAction();
                    }
                }

            } else if (viewId == R.id.cancel_action) {
                KpmUtil.clickDpm("218.10.2.0");
                cancelAction();

            }

    }

    //取消按钮点击后
    private void cancelAction(){
        // Unchanged text closes at once, with no prompt.
        if(MD5Utils.getMD5(mEditText.getText().toString()).equals(MD5Utils.getMD5(prevText))){
            dismiss();
            return;
        }
        // Each alert button hides the alert first. Saving from here leaves this dialog open,
        // because saveAction does not dismiss.
        if(mDialog==null){
            mDialog = new AlivcCustomAlertDialog.Builder(getContext())
                    .setNoTitle(true)
                    .setMessage("您编辑的内容还未保存")
                    .setDialogClickListener("保存", "直接返回", new AlivcCustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            mDialog.hide();
                            saveAction();
                            KpmUtil.clickDpm("218.10.3.1");
                        }

                        @Override
                        public void onCancel() {
                            mDialog.hide();
                            dismiss();
                            KpmUtil.clickDpm("218.10.3.2");
                        }
                    })
                    .create();
        }
        mDialog.show();
        // Exposure is logged on every show, not only the first.
        KpmUtil.exposureDpm("218.10.3.0");
    }
    //点击保存后
    private void saveAction(){
        // Empty text shows a toast and keeps the dialog open, so the listener never receives an
        // empty string.
        if(mEditText.getText().toString().isEmpty()){
            ToastUtils.showInCenter(getContext(),"文本不能为空");
            return;
        }
        if (mDialogClickListener != null) {
            // saveAction itself does not dismiss the dialog.
            mDialogClickListener.onConfirm(mEditText.getText().toString());
        }

    }

    @Override
    public void onBackPressed() {
        // Back runs the same unsaved-changes check as the cancel button instead of closing
        // directly.
        cancelAction();
    }

    /**
     * create is the only shown path that calls initView and sets the listener.
     */
    public static class Builder {

        private Context mContext;
        private OnDialogClickListener dialogClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public EditDialog create() {
            final EditDialog dialog = new EditDialog(mContext);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null);
            dialog.setContentView(layout);
            // Inflated with no parent, the layout has no params until setContentView adds it. Its
            // width is then set to the screen width in pixels.
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
            layout.setLayoutParams(layoutParams);

            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.Dialog_Animation);
            // Must run after setContentView, because it looks up views in that content.
            dialog.initView();
            dialog.mDialogClickListener = dialogClickListener;
            return dialog;
        }


        public Builder setDialogClickListener(
                OnDialogClickListener clickListener) {

            this.dialogClickListener = clickListener;

            return this;
        }

    }

    public interface OnDialogClickListener {
        /**
         * Receives the edited, non-empty text.
         */
        void onConfirm(String text);

        void onCancel();
    }
}
