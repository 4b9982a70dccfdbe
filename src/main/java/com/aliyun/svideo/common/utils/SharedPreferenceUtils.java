/*
 * Reads and writes values in three private SharedPreferences files. One file holds a string set,
 * one holds an agreement flag, and one holds a token, two counters and a video id. Each setter
 * opens its file and calls commit, which finishes the write on the calling thread before
 * returning. Getters fall back to an empty set, false, 0 or an empty string when nothing is
 * stored.
 */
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
        // Android may hand back the set it holds internally, so callers should copy it before
        // changing it and store the copy through setReadyDeleteSet.
        return sp.getStringSet(READY_DELETE_SET, new HashSet<>());
    }

    /**
     * 向SharePreferences中写入Set<String>
     */

    public static void setReadyDeleteSet(Context context,Set<String> set){
        SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putStringSet(READY_DELETE_SET, set);
        // commit blocks until the value is written to disk.
        edit.commit();
    }


    public static boolean getSharePrivateAgreeStatus(Context context){
        // This uses a separate file from the video set, so the two stores do not share keys or
        // edits.
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRIVATE_AGREE, Context.MODE_PRIVATE);
        return sp.getBoolean(SHARE_PRIVATE_AGREE_STATUS, false);
    }

    public static void setSharePrivateAgreeStatus(Context context, boolean agreeStatus){
        SharedPreferences sp = context.getSharedPreferences(SHARE_PRIVATE_AGREE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SHARE_PRIVATE_AGREE_STATUS, agreeStatus);
        edit.commit();
    }

    /**
     * 登录凭证、NPS 计数与标记、当前视频 id 共用一个文件
     */
    private static final String SHARE_USER = "SHARE_USER";
    /**
     * All four of these keys live in the SHARE_USER file, and their distinct names keep the values
     * apart.
     */
    private static final String SHARE_USER_TKU = "SHARE_USER_TKU";
    private static final String SHARE_NPS_COUNT = "SHARE_NPS_COUNT";
    private static final String SHARE_NPS_FLAG = "SHARE_NPS_FLAG";
    private static final String SHARE_VIDEO_ID = "SHARE_VIDEO_ID";

    /**
     * Empty string when logged out, never null.
     */
    public static String getTku(Context context) {
        return context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).getString(SHARE_USER_TKU, "");
    }

    public static void setTku(Context context, String tku) {
        // A null token is stored as an empty string, which keeps getTku's never-null rule. An
        // empty value also reads as logged out.
        context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).edit().putString(SHARE_USER_TKU, tku == null ? "" : tku).commit();
    }

    public static int getNpsCount(Context context) {
        return context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).getInt(SHARE_NPS_COUNT, 0);
    }

    public static void setNpsCount(Context context, int count) {
        // The count is stored as given, with no range check.
        context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).edit().putInt(SHARE_NPS_COUNT, count).commit();
    }

    public static int getNpsFlag(Context context) {
        return context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).getInt(SHARE_NPS_FLAG, 0);
    }

    public static void setNpsFlag(Context context, int flag) {
        // The flag is stored as given, so any int is accepted.
        context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).edit().putInt(SHARE_NPS_FLAG, flag).commit();
    }

    /**
     * Empty string when none is stored, never null.
     */
    public static String getVideoId(Context context) {
        return context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).getString(SHARE_VIDEO_ID, "");
    }

    public static void setVideoId(Context context, String videoId) {
        // A null id is stored as an empty string, matching what getVideoId returns when nothing
        // was saved.
        context.getSharedPreferences(SHARE_USER, Context.MODE_PRIVATE).edit().putString(SHARE_VIDEO_ID, videoId == null ? "" : videoId).commit();
    }


}
