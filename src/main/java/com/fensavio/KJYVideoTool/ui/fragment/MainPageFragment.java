/*
 * Shows one tab's paged list of ActivityModel items in a single-column RecyclerView with
 * pull-to-refresh, and logs an exposure event the first time each item position is seen. Pages are
 * not fetched here: the scroll listener, pull-to-refresh and a refresh broadcast ask
 * mainPageCallBack for a page, and the host hands the result back through setData. currentPage is
 * shared by all of them and decides whether setData replaces the list (page 1) or appends to it. A
 * second broadcast patches one item's short script in place. Both receivers are registered once
 * when the view is first built and removed in onDestroy.
 */
package com.fensavio.KJYVideoTool.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.svideo.common.listener.OnItemExposeListener;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.PageExposureUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.adapter.MainFragmentAdapter;
import com.fensavio.KJYVideoTool.callback.MainPageCallBack;
import com.fensavio.KJYVideoTool.model.ActivityModel;
import com.fensavio.KJYVideoTool.model.TabModel;
import com.fensavio.KJYVideoTool.model.TemplateModel;

import java.util.HashMap;
import java.util.List;

public class MainPageFragment extends Fragment {
    private RecyclerView rv;
    private MainFragmentAdapter adapter;
    private View view;

    private TabModel mCurrentTabModel;
    private int mCurrentTabPosition;

    private GridLayoutManager layoutManager;
    private List<ActivityModel> mCurrentTemplateList;
    /**
     * Set by each setData call; the scroll listener asks for a further page only while this is
     * true.
     */
    private boolean hasNextPage;
    /**
     * One-based page counter. Refresh paths reset it to 1 and the scroll listener raises it before
     * asking for the next page, so setData reads it to pick replace or append.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout mSwipeLayout;
    private BroadcastReceiver mScriptReceiver;
    private BroadcastReceiver mRefreshReceiver;
    private IntentFilter mScriptFilter;
    private IntentFilter mRefreshFilter;
    private MainPageCallBack mainPageCallBack;
    /**
     * Keys are dpm strings for each tab and item position; a present key means that position was
     * already logged. Nothing here removes keys, so a position is logged at most once for this
     * fragment's life, even after a refresh.
     */
    private HashMap<String, Boolean> mExposureMap = new HashMap<>();

    public MainPageFragment() {
    }

    /**
     * These values live only in fields, so when the system makes the fragment again through the
     * empty constructor they stay null.
     */
    public MainPageFragment(MainPageCallBack mainPageCallBack, TabModel model, int position) {
        this.mainPageCallBack = mainPageCallBack;
        mCurrentTabModel = model;
        mCurrentTabPosition = position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main_page, container, false);
            rv = view.findViewById(R.id.main_fragment_rv);
            mSwipeLayout = view.findViewById(R.id.swipe_container);
            PageExposureUtil pageExposureUtil = new PageExposureUtil();
            // The listener is attached only while the view is first built, so a kept view never
            // gets a second one.
            pageExposureUtil.setRecyclerItemExposeListener(rv, new OnItemExposeListener() {
                @Override
                public void onItemViewVisible(boolean isVisible, int position) {
                    try {
                        // A position past the end of the list makes get throw; the catch below
                        // then drops the event without logging.
                        if (mCurrentTabModel == null || mCurrentTemplateList == null || mCurrentTemplateList.get(position) == null) {
                            return;
                        }

                        String dpm = "218.0." + (mCurrentTabPosition + 1) + "." + (position + 1);
                        if (mExposureMap.get(dpm) != null) {
                            return;
                        }

                        // The request map from KpmUtil for this dpm gets the tab id, tab name and
                        // item id; the dpm is marked only after exposureLog returns, so a failed
                        // log is tried again next time.
                        HashMap<String, String> map = KpmUtil.getRequestMap(dpm);
                        map.put("tag", mCurrentTabModel.getId());
                        map.put("tag_name", mCurrentTabModel.getClassificationName());
                        map.put("video_id", mCurrentTemplateList.get(position).getId());
                        KpmUtil.exposureLog(map);
                        mExposureMap.put(dpm, true);
                    } catch (Exception e) {

                    }
                }
            });

        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView hands back the view it kept, so a page view made again still has its
        // layout, listeners and receivers: they are set up the first time only.
        if (layoutManager == null) {
            initView();
            initListener();
        }
        // Runs on every view creation so a kept view shows the current list; with a null list
        // nothing is shown until setData supplies one.
        updateViewWithData(mCurrentTemplateList);
        if (mScriptReceiver == null) {
            listenChange();
        }
    }

    /**
     * Called by the host with a fetched page. It stops the refresh spinner and, if the view is not
     * built yet, only stores the list; onViewCreated shows it later.
     */
    public void setData(TemplateModel templateModel, boolean hasNext) {
        this.hasNextPage = hasNext;
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        // currentPage was set before the request, e.g. 1 after a refresh replaces the list, while
        // 3 after scrolling appends page 3 to pages 1 and 2.
        if (currentPage == 1) {
            mCurrentTemplateList = templateModel.getList();
        } else {
            mCurrentTemplateList.addAll(templateModel.getList());
        }
        if (rv == null) {
            return;
        }
        updateViewWithData(mCurrentTemplateList);
    }

    /**
     * Called from onViewCreated only while mScriptReceiver is null, so each receiver is registered
     * once on the context and onDestroy later unregisters both.
     */
    private void listenChange() {
        mScriptReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCurrentTemplateList == null) {
                    return;
                }
                String text = intent.getStringExtra("ScriptChangeText");
                String id = intent.getStringExtra("ScriptChangeId");
                for (ActivityModel model : mCurrentTemplateList) {
                    // Only the first item whose id matches gets the new script text, and the list
                    // is redrawn once.
                    if (model.getId().equals(id)) {
                        model.setShortScript(text);
                        updateViewWithData(mCurrentTemplateList);
                        break;
                    }
                }
            }
        };
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mCurrentTemplateList == null) {
                    return;
                }
                // The page counter is reset before the id check, even when no item in this tab
                // matches.
                currentPage = 1;
                String id = intent.getStringExtra("RefreshId");
                for (ActivityModel model : mCurrentTemplateList) {
                    if (model.getId().equals(id)) {
                        // Only the tab holding the item asks for page 1; the reply then replaces
                        // the whole list in setData.
                        mainPageCallBack.requestMoreItem(mCurrentTabModel.getId(), 1);
                        break;
                    }
                }
            }
        };
        mScriptFilter = new IntentFilter();
        mScriptFilter.addAction("com.fensavio.KJYVideoTool.ScriptChange");
        mRefreshFilter = new IntentFilter();
        mRefreshFilter.addAction("com.fensavio.KJYVideoTool.RefreshMain");
        getContext().registerReceiver(mScriptReceiver, mScriptFilter);
        getContext().registerReceiver(mRefreshReceiver, mRefreshFilter);
    }

    /**
     * The first call builds the adapter from the list and a tracking map; later calls hand the
     * list to the existing adapter and redraw everything.
     */
    private void updateViewWithData(List<ActivityModel> list) {
        if (list == null) {
            return;
        }
        if (adapter == null) {
            HashMap<String, String> map = new HashMap<>();
            try {
                // The prefix ends at the tab part, e.g. tab 0 gives "218.0.1."; if
                // mCurrentTabModel is null the catch leaves the map empty, since the dpm entry
                // comes last.
                String dpm = "218.0." + (mCurrentTabPosition + 1) + ".";
                map.put("tag", mCurrentTabModel.getId());
                map.put("tag_name", mCurrentTabModel.getClassificationName());
                map.put("dpm", dpm);
            } catch (Exception e) {

            }
            adapter = new MainFragmentAdapter(list, map);
            rv.setAdapter(adapter);
        } else {
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        // A span count of 1 gives a single vertical column; the scroll listener reads item
        // positions from this manager.
        layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mSwipeLayout is already found.
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1; setData then replaces the list and clears
                // the spinner.
                currentPage = 1;
                mainPageCallBack.requestMoreItem(mCurrentTabModel.getId(), 1);
            }
        });
    }

    private void initListener() {
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Zero dp gives a zero top offset, so items sit with no gap.
                int space = (int) ScreenAdapterUtils.dp2px(getContext(), 0);
                outRect.top = space;
            }
        });


        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Pages hold 20 items here: with currentPage 2 and last fully visible position 39,
                // 2*20 <= 40 asks for page 3. Raising the counter before the reply means a further
                // scroll stop compares 60 <= 40 and sends no second request.
                if (currentPage * 20 <= lastCompletelyVisibleItemPosition + 1) {
                    if (hasNextPage) {
                        //请求更多数据
                        currentPage++;
                        mainPageCallBack.requestMoreItem(mCurrentTabModel.getId(), currentPage);
                    }
                }

                // 0 means the top item is fully shown, above 0 means the list is scrolled down,
                // and -1 (no item fully shown) calls neither.
                int firstCompletelyPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstCompletelyPosition > 0) {
                    mainPageCallBack.scrollDown();
                } else if (firstCompletelyPosition == 0) {
                    mainPageCallBack.scrollTop();
                }
            }
        });
    }

    /**
     * Receivers belong to the fragment, not to its view, so they are removed only here, matching
     * their one-time registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScriptReceiver != null) {
            getContext().unregisterReceiver(mScriptReceiver);
            mScriptReceiver = null;
        }
        if (mRefreshReceiver != null) {
            getContext().unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }
}
