/*
 * Home page made of a banner above a TabLayout bound to a ViewPager of MainPageFragment pages, one
 * page per TabModel. setTabData builds the adapter and custom tabs, registers the selection
 * listener and then selects the first tab; that selection issues the page 1 request for it.
 * Replies go through httpCallBack to the page at the tab's position. Pages ask for more items and
 * report scrolling through the MainPageCallBack made at construction, which also shows or hides
 * the banner.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.adapter.MainPageAdapter;
import com.fensavio.KJYVideoTool.callback.MainPageCallBack;
import com.fensavio.KJYVideoTool.model.BannerModel;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.model.TemplateModel;
import com.fensavio.KJYVideoTool.presenter.MainPresenter;
import com.fensavio.KJYVideoTool.ui.fragment.MainPageFragment;

import java.util.ArrayList;
import java.util.List;

public class MainPageView extends LinearLayout {

    private BannerView bannerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    
    private MainPageAdapter pagerAdapter;
    
    private List<TabModel> tabModels;
    private MainPresenter presenter;
    private int currentPosition = 0;
    /**
     * Parallel to tabModels: entry i turns true once a reply for tab i arrives. The list is
     * rebuilt with every entry false each time initData runs with tabs.
     */
    private List<Boolean> firstRequestList;
    
    /**
     * Created in the constructor before any adapter exists, so every page built in initData gets
     * this same instance.
     */
    private MainPageCallBack mainPageCallBack;

    public MainPageView(Context context) {
        this(context, null);
    }

    public MainPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setTabData(List<TabModel> tabModels, MainPresenter presenter) {
        this.tabModels = tabModels;
        this.presenter = presenter;
        initData();
        // The listener is registered before the select below, so that selection reaches
        // onTabSelected and loads tab 0.
        initListener();
        // An empty or null tab list adds no tabs, so there is none to select.
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
        }
    }

    public void setBannerData(List<BannerModel> bannerModels) {
        // The list is handed to BannerView as is; this view keeps no reference to it.
        bannerView.createView(bannerModels);
    }

    /**
     * true stops the banner carousel, false restarts it.
     */
    public void setBannerStatus(boolean stop) {
        bannerView.setStopFlag(stop);
    }
    
    private void init(Context context) {
        initView(context);
        initCallBack();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_main_page, this);
        bannerView = view.findViewById(R.id.view_page_banner);
        tabLayout = view.findViewById(R.id.view_page_tab);
        viewPager = view.findViewById(R.id.view_page_pager);
    }
    
    /**
     * The answer goes to the page of the tab at position, the one that sent the request.
     */
    private AlivcOkHttpClient.HttpCallBack<TemplateModel> httpCallBack(final int position) {
        return new AlivcOkHttpClient.HttpCallBack<TemplateModel>() {
            @Override
            public void onSuccess(BaseModel<TemplateModel> baseModel) {
                // The tab is marked loaded only when a reply arrives, not when the request is
                // sent. Because onError does nothing, a failed request leaves the flag false and
                // the next selection of that tab asks again.
                firstRequestList.set(position, true);
                // Position indexes the adapter, tabModels and firstRequestList alike, since all
                // three come from the same tab list.
                MainPageFragment fragment = (MainPageFragment) pagerAdapter.getItem(position);
                // hasNext tells the page whether further pages can be requested.
                fragment.setData(baseModel.getData(),baseModel.getData().isHasNext());
            }

            @Override
            public void onError(String errorMsg) {
            }
        };
    }

    private void initCallBack() {
        mainPageCallBack = new MainPageCallBack() {
            @Override
            public void requestMoreItem(String tabId, int page) {
                // Maps the page's tab id back to its index so the reply reaches that page. If
                // several tabs share the id, each gets a request; an unknown id sends none.
                for (int i = 0; i < tabModels.size(); i++) {
                    if (tabModels.get(i).getId().equals(tabId)) {
                        presenter.requestContent(page, tabId, httpCallBack(i));
                    }
                }
            }

            @Override
            public void scrollDown() {
                // 列表离开顶部，隐藏轮播
                bannerView.setVisibility(GONE);
            }

            @Override
            public void scrollTop() {
                // Shown again once the list is back at its top, undoing scrollDown.
                bannerView.setVisibility(VISIBLE);
            }
        };
    }
    
    private void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The try covers the cast and the lookups in the tab's custom view. An exception
                // anywhere in it is printed, and the rest of the block, including the request, is
                // skipped.
                try {
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv))
                            .setTextColor(getResources().getColor(R.color.color_121212));
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv)).setTextSize(17);
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv))
                            .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tab.getCustomView().findViewById(R.id.view_main_tab_view).setVisibility(VISIBLE);

                    currentPosition = tab.getPosition();
                    // One flag per tab, set when an answer for it arrives, so page 1 is requested on
                    // each selection until the tab has loaded. Reselecting a loaded tab reloads
                    // nothing.
                    if (!firstRequestList.get(currentPosition)) {
                        presenter.requestContent(1, tabModels.get(currentPosition).getId(),
                                httpCallBack(currentPosition));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reverses the selected styling: 14 instead of 17 sp, normal weight, grey text and
                // a hidden indicator view.
                try {
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv))
                            .setTextColor(getResources().getColor(R.color.color_848494));
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv)).setTextSize(14);
                    ((TextView) tab.getCustomView().findViewById(R.id.view_main_tab_tv)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tab.getCustomView().findViewById(R.id.view_main_tab_view).setVisibility(GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reselecting the current tab does nothing, so it never reloads.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initData() {
        // With no tabs nothing is built: the adapter and flag list keep their previous values, and
        // no tab exists to select.
        if (tabModels == null || tabModels.size() == 0) return;
        
        firstRequestList = new ArrayList<>();
        for (int i = 0; i < tabModels.size(); i++) {
            firstRequestList.add(false);
        }
        // The context is cast to AppCompatActivity to reach its fragment manager, so this view
        // must be inflated from one.
        pagerAdapter = new MainPageAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager()
                , mainPageCallBack, tabModels);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every page alive, so a loaded tab keeps its
        // fragment and data while other tabs are shown.
        viewPager.setOffscreenPageLimit(tabModels.size());
        viewPager.setCurrentItem(0);
        // setupWithViewPager fills tabs from the adapter. They are removed right after and
        // replaced by tabs using the custom view_main_tab layout, while the pager link stays.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeAllTabs();
        for (int i = 0 ; i <tabModels.size() ; i++){
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.view_main_tab);
            ((TextView)tab.getCustomView().findViewById(R.id.view_main_tab_tv)).setText(tabModels.get(i).getClassificationName());
            // Tabs are added unselected, so no listener fires here; the first selection comes from
            // setTabData.
            tabLayout.addTab(tab,false);
        }
    }
}
