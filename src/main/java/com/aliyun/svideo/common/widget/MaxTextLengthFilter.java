/*
 * Keeps an editable's total length within a maximum. It trims inserted text to fit and shows a
 * toast whenever input is cut.
 */
package com.aliyun.svideo.common.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.aliyun.svideo.common.utils.ToastUtils;

public class MaxTextLengthFilter implements InputFilter {

    private int mMaxLength;
    private Context mContext;

    public MaxTextLengthFilter(Context context, int maxLength) {
        this.mMaxLength = maxLength;
        this.mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Room left once the replaced range is removed. With a maximum of 3000, 2998 existing
        // characters and 1 replaced, the room is 3, so pasting 5 characters keeps the first 3.
        int spaceLength = mMaxLength - (dest.length() - (dend - dstart));
        int sourceLength = end - start;
        if (spaceLength < sourceLength) {
            ToastUtils.showInCenter(mContext, "字数已超出限制");
        }
        // An empty result drops the insertion, while null accepts the source unchanged.
        if (spaceLength <= 0) {
            return "";
        }
        if (spaceLength >= sourceLength) {
            return null;
        } else {
            return source.subSequence(start, start + spaceLength);
        }
    }


}
