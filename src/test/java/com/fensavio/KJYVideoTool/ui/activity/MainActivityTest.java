package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.SharedPreferenceUtils;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends BackendTest {

    /** The start: the launcher shows the backend's categories as tabs and the first tab's templates. */
    @Test
    public void startShowsCategoryTabsAndFirstTabTemplates() {
        SharedPreferenceUtils.setSharePrivateAgreeStatus(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.view_page_tab);
        waitUntil(() -> tabs.getTabCount() == 2 && visibleTexts(activity.getWindow().getDecorView()).contains("门店开业"));

        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        System.out.println("Main screen: " + texts);
        assertTrue(texts.contains("热门推荐"));
        assertTrue(texts.contains("节日祝福"));
        RecyclerView list = activity.findViewById(R.id.main_fragment_rv);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
