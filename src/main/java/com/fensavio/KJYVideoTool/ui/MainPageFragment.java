/*
 * Shows one category's templates in a two-column grid and asks its owner for further pages as the
 * user scrolls. The owner delivers each page through setData. The first call creates the adapter
 * and later calls append to it. currentPage and hasNextPage carry the paging state between setData
 * and the scroll listener. More pages are requested through the MainPageCallBack together with
 * this fragment's category id, and both come only from the two-argument constructor.
 */
package com.fensavio.KJYVideoTool.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.adapter.MainFragmentAdapter;
import com.fensavio.KJYVideoTool.callback.MainPageCallBack;
import com.fensavio.KJYVideoTool.model.TemplateModel;

public class MainPageFragment extends Fragment {

    private View view;
    private RecyclerView rv;
    private MainFragmentAdapter adapter;
    private GridLayoutManager layoutManager;
    private boolean hasNextPage;
    private int currentPage = 1;
    private MainPageCallBack mainPageCallBack;
    private String id;

    public MainPageFragment() {
    }

    /**
     * The lint check is suppressed because fragments the system recreates go through the empty
     * constructor, which sets neither the callback nor the id.
     */
    @SuppressLint("ValidFragment")
    public MainPageFragment(MainPageCallBack mainPageCallBack,String id) {
        this.mainPageCallBack = mainPageCallBack;
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_page, container, false);
        rv = view.findViewById(R.id.main_fragment_rv);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
    }


    /**
     * If the view is not created yet, the page is dropped and only hasNextPage is kept.
     */
    public void setData(TemplateModel templateModel, boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (rv == null) {
            return;
        }
        // Only the first delivered page builds the adapter; every later page is appended, so pages
        // must arrive in order.
        if (adapter == null) {
            adapter = new MainFragmentAdapter(templateModel.getList());
            rv.setAdapter(adapter);
        } else {
            adapter.addData(templateModel.getList());
        }
    }

    private void initView() {
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
    }


    private void initListener() {
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // In the two-span grid, even positions sit in the left column. There, 10dp of
                // outer margin plus 3.5dp per side toward the middle give a 7dp gap between
                // columns, matching the 7dp top gap. For example, position 4 is a left item and
                // position 5 a right one.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = (int) ScreenAdapterUtils.dp2px(getContext(), 10);
                    outRect.right = (int) ScreenAdapterUtils.dp2px(getContext(), 3.5f);
                } else {
                    outRect.left = (int) ScreenAdapterUtils.dp2px(getContext(), 3.5f);
                    outRect.right = (int) ScreenAdapterUtils.dp2px(getContext(), 10);
                }
                outRect.top = (int) ScreenAdapterUtils.dp2px(getContext(), 7);
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change, such as start, settle and stop, not on every
                // pixel scrolled.
                int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                // Loads ahead when fewer than 10 of the loaded items are still below the last
                // fully shown one. With currentPage 1, which is 20 items, and lastIndex 11, the
                // check gives 20 - 11 = 9 < 10, so page 2 is requested. The pre-increment raises
                // currentPage to 2 at once, so the next checks compare against 40 and do not
                // request page 2 again. When no item is fully visible, the position is -1 and 20 -
                // (-1) = 21, so nothing is sent.
                if (currentPage * 20 - lastIndex < 10 && hasNextPage) {
                    mainPageCallBack.requestMoreItem(id,++currentPage);
                }
            }
        });
    }
}
