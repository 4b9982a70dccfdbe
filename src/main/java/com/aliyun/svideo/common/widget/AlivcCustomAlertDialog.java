/*
 * Centered two-button alert dialog assembled by Builder.create. create inflates the layout, sets
 * the width to four fifths of the screen, fills the title visibility, the scrolling message and
 * the button texts, and colours the confirm button for DELETE dialogs. It then sets the dialog
 * itself as the click listener of both buttons. onClick maps the clicked view's id to onConfirm or
 * onCancel on the listener the Builder set.
 */
package com.aliyun.svideo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.svideo.common.R;
import com.aliyun.svideo.common.config.DialogType;

/**
 * Centered alert with a message and two buttons. Buttons only call the listener: closing the
 * dialog (hide or dismiss) is left to the listener.
 */
public class AlivcCustomAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by Builder.create; it may be null, in which case clicks do nothing.
     */
    private OnDialogClickListener mDialogClickListener;

    public AlivcCustomAlertDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click does nothing and the dialog stays open.
        if (mDialogClickListener == null) {
            return;
        }
        int id = v.getId();
        // Buttons are told apart by their view ids, since one listener serves both.
        if (id == R.id.confirm_action) {
            mDialogClickListener.onConfirm();
        } else if (id == R.id.cancel_action) {
            mDialogClickListener.onCancel();
        }
    }

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    public static class Builder {
        private Context mContext;
        private boolean noTitle;
        /**
         * Defaults to CONFIRM, which keeps the confirm button's colour from the layout.
         */
        private DialogType dialogType = DialogType.CONFIRM;
        private String message;
        private String confirmText;
        private String cancelText;
        private OnDialogClickListener dialogClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setNoTitle(boolean noTitle) {
            this.noTitle = noTitle;
            return this;
        }

        public Builder setDialogType(DialogType dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Null texts show as empty buttons, because TextView treats null as empty text.
         */
        public Builder setDialogClickListener(String confirmText, String cancelText,
                                              OnDialogClickListener clickListener) {
            this.confirmText = confirmText;
            this.cancelText = cancelText;
            this.dialogClickListener = clickListener;
            return this;
        }

        public AlivcCustomAlertDialog create() {
            AlivcCustomAlertDialog dialog = new AlivcCustomAlertDialog(mContext);
            // Inflated with no parent; the dialog window sizes it through setLayout below.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.alivc_custom_alert_dialog, null);
            dialog.setContentView(layout);
            // 宽度为屏幕的 4/5，高度随内容
            dialog.getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The title view keeps whatever text the layout gives it; only its visibility is set
            // here.
            layout.findViewById(R.id.dialog_title).setVisibility(noTitle ? View.GONE : View.VISIBLE);
            TextView messageView = layout.findViewById(R.id.dialog_message);
            messageView.setText(message);
            // A long message (the privacy text) scrolls inside its capped height.
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            TextView confirmView = layout.findViewById(R.id.confirm_action);
            TextView cancelView = layout.findViewById(R.id.cancel_action);
            confirmView.setText(confirmText);
            cancelView.setText(cancelText);
            // 删除类弹窗的确认按钮为红色
            if (dialogType == DialogType.DELETE) {
                // Only DELETE changes the colour; other types keep the layout's colour.
                confirmView.setTextColor(mContext.getResources().getColor(R.color.color_F53F3F));
            }
            // Both buttons share the dialog as their listener, and onClick tells them apart by id.
            confirmView.setOnClickListener(dialog);
            cancelView.setOnClickListener(dialog);
            // The private field can be set directly because Builder is nested in the dialog class.
            dialog.mDialogClickListener = dialogClickListener;
            return dialog;
        }
    }
}
