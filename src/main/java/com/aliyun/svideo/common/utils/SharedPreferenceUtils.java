package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 待删除视频集合与隐私协议同意状态的存储
 */
public class SharedPreferenceUtils {
    private static final String SHARED_PRE_FILE = "READY_DELETE_VIDEO";
    private static final String READY_DELETE_SET = "READY_DELETE_LIST";


    private static final String SHARE_PRIVATE_AGREE = "SHARE_PRIVATE_AGREE";
    private static final String SHARE_PRIVATE_AGREE_STATUS = "SHARE_PRIVATE_AGREE_STATUS";

    public static Set<String> getReadyDeleteSet(Context context){
        SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FILE, Context.MODE_PRIVATE);
        // A missing key yields an empty set. Copy before changing it and save the copy through
        // setReadyDeleteSet.
        Set<String> set = sp.getStringSet(READY_DELETE_SET, new HashSet<>());
        return set;
    }

    /**
     * 向SharePreferences中写入Set<String>
     */

    public static void setReadyDeleteSet(Context context,Set<String> set){
        SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putStringSet(READY_DELETE_SET, set);
        // commit writes synchronously, so the set is on disk when this returns, at the cost of
        // blocking the calling thread.
        edit.commit();
    }


    public static boolean getSharePrivateAgreeStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRIVATE_AGREE, Context.MODE_PRIVATE);
        // With no stored value, the user counts as not having agreed.
        boolean status = sp.getBoolean(SHARE_PRIVATE_AGREE_STATUS, false);
        return status;
    }

    public static void setSharePrivateAgreeStatus(Context context, boolean agreeStatus){
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRIVATE_AGREE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SHARE_PRIVATE_AGREE_STATUS, agreeStatus);
        edit.commit();
    }


}
