package com.fensavio.KJYVideoTool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensavio.KJYVideoTool.callback.MainPageCallBack;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.ui.fragment.MainPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One MainPageFragment per tab, made once here, so getItem always returns the same page and
 * MainPageView can hand data to it.
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    /**
     * Counts adapters from the process's start time, so each one names its pages apart from the
     * earlier ones, those the system restores after the process was killed included.
     */
    private static long adapterCount = System.currentTimeMillis();

    private List<Fragment> fragmentList = new ArrayList<>();
    private long itemIdBase;

    public MainPageAdapter(FragmentManager fm, MainPageCallBack mainPageCallBack, List<TabModel> tabModels) {
        super(fm);
        itemIdBase = ++adapterCount * 1000L;
        for (int i = 0; i < tabModels.size(); i++) {
            fragmentList.add(new MainPageFragment(mainPageCallBack, tabModels.get(i), i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /**
     * The pager finds pages already in the FragmentManager by this id. A new adapter (tabs loaded
     * again after login or logout, or after the activity was made again) uses new ids, so its own
     * fragments are shown, not the old or restored ones, which have no callback or tab.
     */
    @Override
    public long getItemId(int position) {
        return itemIdBase + position;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
