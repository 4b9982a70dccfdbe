package com.aliyun.svideo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.aliyun.svideo.common.R;

/**
 * Small centered notice showing a success message. Callers show and dismiss it themselves.
 */
public class SuccessDialog extends Dialog {

    public SuccessDialog(Context context, String message) {
        super(context, R.style.Dialog);
        setContentView(R.layout.success_dialog);
        ((TextView) findViewById(R.id.success_message)).setText(message);
    }
}
