/*
 * Builds the recorder's beauty implementation: each createBeauty call returns a new QueenManager
 * for the given context.
 */
package com.aliyun.svideo.recorder.beauty;

import android.content.Context;

import com.aliyun.svideo.base.beauty.api.BeautyInterface;
import com.aliyun.svideo.beauty.queen.manager.QueenManager;

public class BeautyFactory {

    public static BeautyInterface createBeauty(Context context) {
        return new QueenManager(context);
    }
}
