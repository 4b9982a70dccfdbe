/*
 * Binds a list of template cards to a RecyclerView; each row is drawn by a MainFragmentViewHolder
 * that shares the adapter's single image loader. When a tab map is given, each holder gets a click
 * listener that logs the row through KpmUtil, using the tab's dpm prefix followed by the row's
 * 1-based position. addData replaces the whole list without notifying, so callers must notify the
 * adapter afterwards.
 */
package com.fensavio.KJYVideoTool.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.model.ActivityModel;
import com.fensavio.KJYVideoTool.vh.MainFragmentViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one template card per ActivityModel. All rows share one ImageLoaderImpl.
 */
public class MainFragmentAdapter extends RecyclerView.Adapter<MainFragmentViewHolder> {

    private List<ActivityModel> list;
    /**
     * The tab's "dpm" prefix, "tag" and "tag_name" for the click log. Null means no click log.
     */
    private HashMap<String, String> tabMap;
    private ImageLoaderImpl imageLoader = new ImageLoaderImpl();

    public MainFragmentAdapter(List<ActivityModel> list) {
        this(list, null);
    }

    public MainFragmentAdapter(List<ActivityModel> list, HashMap<String, String> tabMap) {
        this.list = list;
        this.tabMap = tabMap;
    }

    /**
     * The rows become the given list, which the caller already merged; the caller notifies.
     */
    public void addData(List<ActivityModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MainFragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_fragment, parent, false);
        final MainFragmentViewHolder viewHolder = new MainFragmentViewHolder(view, imageLoader);
        if (tabMap != null) {
            viewHolder.setClickLogListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so a row that moved since
                    // binding logs its current place; it is NO_POSITION while a removal is
                    // pending.
                    clickLog(viewHolder.getAdapterPosition());
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainFragmentViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never reached with it.
        return list == null ? 0 : list.size();
    }

    /**
     * 列表点击埋点
     */
    private void clickLog(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: prefix "x." at position 2 gives "x.3", since the logged index counts from one.
        HashMap<String, String> map = KpmUtil.getRequestMap(tabMap.get("dpm") + (position + 1));
        map.put("tag", tabMap.get("tag"));
        map.put("tag_name", tabMap.get("tag_name"));
        map.put("video_id", list.get(position).getId());
        KpmUtil.clickLog(map);
    }
}
