/*
 * Tracks which adapter positions of a RecyclerView using a LinearLayoutManager are on screen and
 * tells the listener about each position that enters or leaves. Both scroll and global-layout
 * events call report. report compares the new first..last range with the range kept in
 * firstVisible and lastVisible, reports the positions that left before the ones that arrived, then
 * stores the new range. An instance holds one range, so sharing it between lists would mix their
 * ranges.
 */
package com.aliyun.svideo.common.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.aliyun.svideo.common.listener.OnItemExposeListener;

/**
 * 列表曝光：滑动和布局后比较可见区间，报告进入和离开可视区域的 item
 */
public class PageExposureUtil {

    /**
     * Last reported visible range; -1 means none.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;

    /**
     * The layout listener covers the first render and data changes, which produce no scroll event.
     */
    public void setRecyclerItemExposeListener(final RecyclerView recyclerView, final OnItemExposeListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                report(rv, listener);
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                report(recyclerView, listener);
            }
        });
    }

    /**
     * The layout manager is read on every call, because callers may set it after this listener.
     */
    private void report(RecyclerView recyclerView, OnItemExposeListener listener) {
        // Any other layout manager is ignored silently, and the stored range then stays unchanged.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Both positions are -1 (NO_POSITION) when nothing is visible.
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // Positions in the old range that are outside the new one are reported as hidden; for
        // example, old 0..4 and new 2..6 report 0 and 1 as hidden, then the next loop reports 5
        // and 6 as visible.
        for (int i = Math.max(firstVisible, 0); i <= lastVisible; i++) {
            if (i < first || i > last) {
                listener.onItemViewVisible(false, i);
            }
        }
        // Math.max skips -1; with an empty list last is also -1, so nothing is reported.
        for (int i = Math.max(first, 0); i <= last; i++) {
            if (i < firstVisible || i > lastVisible) {
                listener.onItemViewVisible(true, i);
            }
        }
        // The range is saved so the next call compares against this one.
        firstVisible = first;
        lastVisible = last;
    }
}
