/*
 * Shows a 0-to-10 score picker with a free-text answer, logs an exposure event on show and a click
 * event with score, text and show count on submit. The eleven score cells are built in code and
 * kept in tvArray, indexed by score, which is also each cell's tag. Tapping a cell updates
 * currentPosition and lastPosition, and changeStatus restyles just those two cells and picks a
 * follow-up question by score band. Submit needs non-empty text, sets isSubmit, bumps the stored
 * NPS count and resets the stored flag before dismissing; dismiss calls the callback's exit only
 * when isSubmit is still false.
 */
package com.fensavio.KJYVideoTool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.callback.NpsCallBack;

import java.util.HashMap;

public class NpsDialog extends Dialog implements View.OnClickListener {


    private ImageView ivClose;
    private LinearLayout llContainer;

    /**
     * One cell per score 0 to 10; index, tag and label are the same number, so changeStatus can
     * index it directly by score.
     */
    private TextView[] tvArray = new TextView[11];

    private NpsCallBack npsCallBack;

    /**
     * Selected score; -1 means nothing has been picked yet.
     */
    private int currentPosition = -1;
    /**
     * Previously selected score, whose cell gets reset to the default style; set to 0 on the first
     * pick so the index is always valid, and restyling cell 0 then changes nothing because it
     * still has the default look.
     */
    private int lastPosition = 0;

    private TextView tvQuestion;

    private EditText etContent;

    private Button btSubmit;

    private LinearLayout llBottom;

    /**
     * Sent as access_source in both the exposure and click logs; it stays an empty string unless
     * setAccessSource is called, and show logs whatever value is set at that moment, so set it
     * before show.
     */
    private String accessSource = "";

    //判断是否提交
    private boolean isSubmit = false;

    /**
     * Used only in the submit log as save_times, so it must be set before the user submits.
     */
    private int showTimes = 0;

    public void setAccessSource(String accessSource) {
        this.accessSource = accessSource;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public NpsDialog(Context context, NpsCallBack callBack) {
        super(context);
        this.npsCallBack = callBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nps, null, false);
        llBottom = view.findViewById(R.id.dialog_nps_ll_bottom);
        ivClose = view.findViewById(R.id.dialog_nps_iv_close);
        llContainer = view.findViewById(R.id.dialog_nps_ll_container);
        etContent = view.findViewById(R.id.dialog_nps_et);
        btSubmit = view.findViewById(R.id.dialog_nps_bt_submit);
        tvQuestion = view.findViewById(R.id.dialog_nps_tv_question);

        // initView needs llContainer found above, and initListener needs tvArray filled by
        // initView, so this order must hold.
        initView();
        initListener();
        setContentView(view);
    }

    private void initView() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.alivc_common_bg_transparent);
        window.setGravity(Gravity.CENTER);

        // Builds cells 0..10 inclusive, eleven in all, matching the tvArray length; each is 25dp
        // wide with 1.5dp margins on both sides.
        for (int i = 0; i <= 10; i++) {
            TextView textView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = (int) ScreenAdapterUtils.dp2px(getContext(), 25);
            params.leftMargin = (int) ScreenAdapterUtils.dp2px(getContext(), 1.5f);
            params.rightMargin = (int) ScreenAdapterUtils.dp2px(getContext(), 1.5f);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_333333));
            textView.setBackground(getContext().getDrawable(R.drawable.item_f0f1f1_cor_4));
            textView.setText((i + ""));
            // The tag carries the score as an Integer, which the click listener unboxes to know
            // which cell was tapped.
            textView.setTag(i);
            tvArray[i] = textView;
            llContainer.addView(textView);
        }
    }

    private void initListener() {
        ivClose.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        // Runs after initView, so every array slot is non-null here.
        for (TextView textView : tvArray) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    // Re-tapping the selected cell does nothing, so lastPosition and
                    // currentPosition never point at the same cell in changeStatus.
                    if (tag == currentPosition)
                        return;
                    // Example: a first tap on 7 gives lastPosition 0 and currentPosition 7; a
                    // later tap on 3 gives lastPosition 7 and currentPosition 3.
                    if (currentPosition == -1) {
                        lastPosition = 0;
                    } else {
                        lastPosition = currentPosition;
                    }
                    currentPosition = tag;
                    changeStatus();
                }
            });
        }
    }

    private void changeStatus() {
        // The bottom area with the text box and submit button is revealed on the first score pick.
        if (llBottom.getVisibility() == View.GONE)
            llBottom.setVisibility(View.VISIBLE);
        // The previous cell gets back the default background and text color set in initView, then
        // the current cell gets the selected style.
        tvArray[lastPosition].setBackground(getContext().getResources().getDrawable(R.drawable.item_f0f1f1_cor_4));
        tvArray[lastPosition].setTextColor(getContext().getResources().getColor(R.color.color_333333));
        tvArray[currentPosition].setBackground(getContext().getResources().getDrawable(R.drawable.item_006efe_cor_4));
        tvArray[currentPosition].setTextColor(getContext().getResources().getColor(R.color.white));

        // Scores fall into three bands, 0-6, 7-8 and 9-10, each with its own question text; a pick
        // of 8, for example, shows the second question.
        if (currentPosition >= 0 && currentPosition <= 6) {
            tvQuestion.setText(getContext().getResources().getText(R.string.nps_question_title1));
        } else if (currentPosition == 7 || currentPosition == 8) {
            tvQuestion.setText(getContext().getResources().getText(R.string.nps_question_title2));
        } else if (currentPosition == 9 || currentPosition == 10) {
            tvQuestion.setText(getContext().getResources().getText(R.string.nps_question_title3));
        }

    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including the close icon and the one after submit; the
        // callback's exit fires only when no answer was submitted.
        if (!isSubmit)
            npsCallBack.exit();
        super.dismiss();
    }

    @Override
    public void show() {
        // Logging follows super.show, so an exposure event is recorded on every show call, using a
        // fixed event code and the current accessSource.
        super.show();
        HashMap<String, String> requestMap = KpmUtil.getRequestMap("218.14.0.0");
        requestMap.put("access_source", accessSource);
        KpmUtil.exposureLog(requestMap);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_nps_iv_close:
                dismiss();
                break;
            case R.id.dialog_nps_bt_submit:
                // An empty answer only shows a toast and leaves the dialog open; text made only of
                // spaces is not empty and passes.
                if (etContent.getText().toString().isEmpty()) {
                    ToastUtils.showInCenter(getContext(), getContext().getString(R.string.nps_reject));
                    return;
                }

                //发送埋点
                HashMap<String, String> requestMap = KpmUtil.getRequestMap("218.14.0.1");
                requestMap.put("access_source", accessSource);
                requestMap.put("score", String.valueOf(currentPosition));
                requestMap.put("answer", etContent.getText().toString());
                requestMap.put("save_times", String.valueOf(showTimes));
                KpmUtil.clickLog(requestMap);

                // Must be set before the dismiss below, or dismiss would report an exit to the
                // callback.
                isSubmit = true;
                // The thank-you toast uses the same three score bands as the question text.
                if (currentPosition >= 0 && currentPosition <= 6) {
                    ToastUtils.showInCenter(getContext(), getContext().getString(R.string.nps_ths1));
                } else if (currentPosition == 7 || currentPosition == 8) {
                    ToastUtils.showInCenter(getContext(), getContext().getString(R.string.nps_ths2));
                } else if (currentPosition == 9 || currentPosition == 10) {
                    ToastUtils.showInCenter(getContext(), getContext().getString(R.string.nps_ths3));
                }

                // Reads the stored submit count and writes it back plus one, then sets the stored
                // NPS flag to 0.
                int npsCount = SharedPreferenceUtils.getNpsCount(getContext());
                SharedPreferenceUtils.setNpsCount(getContext(),npsCount+1);
                SharedPreferenceUtils.setNpsFlag(getContext(),0);
                dismiss();
                break;
        }
    }


}
