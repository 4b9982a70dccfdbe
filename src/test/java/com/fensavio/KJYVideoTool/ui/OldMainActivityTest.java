/*
 * Drives the older MainActivity in the ui package through a first start with no stored agreement
 * and a temporary video in the ready-delete set. The agreement dialog must be showing while the
 * tabs and the first list still load behind it. Confirming the dialog must close it and store the
 * agreement, and the listed file must be gone afterwards.
 */
package com.fensavio.KJYVideoTool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OldMainActivityTest extends BackendTest {

    /** The older main activity shows the same main page under its agreement dialog; agreeing stores it; resume deletes the ready-delete files. */
    @Test
    public void startShowsMainPageWithAgreementDialog() throws Exception {
        File video = File.createTempFile("cache", ".mp4");
        // The set is stored before the activity is built, so the resume step of setup() already
        // sees the file.
        SharedPreferenceUtils.setReadyDeleteSet(RuntimeEnvironment.getApplication(), Collections.singleton(video.getPath()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlivcCustomAlertDialog && dialog.isShowing());
        TabLayout tabs = activity.findViewById(R.id.view_page_tab);
        RecyclerView list = activity.findViewById(R.id.main_fragment_rv);
        // Tabs and cards arrive from the backend asynchronously, so the test polls instead of
        // asserting at once. The dialog stays on top the whole time.
        waitUntil(() -> tabs.getTabCount() == 2 && list.getAdapter() != null && list.getAdapter().getItemCount() == 20);

        dialog.findViewById(R.id.confirm_action).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferenceUtils.getSharePrivateAgreeStatus(activity));
        assertFalse(video.exists());
    }
}
