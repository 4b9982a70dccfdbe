/*
 * Shows a list of strings in a RecyclerView, one item_unregister_linked row per string; each bound
 * holder receives the string at its position through setData.
 */
package com.fensavio.KJYVideoTool.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.vh.UnregisterLinkedViewHolder;

import java.util.List;

public class UnregisterLinkedAdapter extends RecyclerView.Adapter<UnregisterLinkedViewHolder> {

    /**
     * Stored as given, not copied; it must not be null, since getItemCount and binding read it
     * directly.
     */
    private List<String> dataList;

    public UnregisterLinkedAdapter(List<String> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public UnregisterLinkedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while still using
        // the parent's layout params.
        View linkedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unregister_linked, parent, false);
        return new UnregisterLinkedViewHolder(linkedView);
    }

    @Override
    public void onBindViewHolder(@NonNull UnregisterLinkedViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
