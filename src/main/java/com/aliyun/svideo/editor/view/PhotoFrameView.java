/*
 * Horizontal list of photo frames inside a FrameLayout. Construction inflates the layout, builds a
 * PhotoFrameAdapter and registers this view as its click listener. Item clicks reach onItemClick
 * and are passed on to the listener given to setPhotoFrameItemListener. setPhotoFrameList replaces
 * the adapter data and refreshes it, and updateLoadingStatus forwards to the adapter.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.adapter.PhotoFrameAdapter;
import com.aliyun.svideo.editor.effects.control.SpaceItemDecoration;
import com.aliyun.svideo.editor.modal.PhotoFrameAdapterModal;

import java.util.ArrayList;
import java.util.List;

public class PhotoFrameView extends FrameLayout implements OnItemClickListener {

    private OnItemClickListener mListener;

    private RecyclerView mListView;

    private PhotoFrameAdapter mPhotoFrameAdapter;

    public PhotoFrameView(@NonNull Context context) {
        this(context, null);
    }

    public PhotoFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.photo_frame_view, this);
        mListView = findViewById(R.id.photo_frame_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mListView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, so the RecyclerView has data before
        // setPhotoFrameList is first called.
        if (mPhotoFrameAdapter == null) {
            mPhotoFrameAdapter = new PhotoFrameAdapter(getContext());
            mPhotoFrameAdapter.setOnItemClickListener(this);
            mPhotoFrameAdapter.setDataList(new ArrayList<>());
        }
        mListView.setAdapter(mPhotoFrameAdapter);
        mListView.addItemDecoration(new SpaceItemDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.list_item_space)));
    }

    public void setPhotoFrameList(List<PhotoFrameAdapterModal> modalList){
        mPhotoFrameAdapter.setDataList(modalList);
        mPhotoFrameAdapter.notifyDataSetChanged();
        // A non-empty list selects position 1, the second item, not position 0. An empty list
        // leaves the selection as it was. modalList must not be null, since size() is called on
        // it.
        if(modalList.size() > 0){
            mPhotoFrameAdapter.setSelectPosition(1);
        }
    }

    public void setPhotoFrameItemListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    public void updateLoadingStatus(){
        mPhotoFrameAdapter.updateLoadingStatus();
    }

    @Override
    public void onItemClick(PhotoFrameAdapterModal model) {
        // mListener stays null until setPhotoFrameItemListener runs, so a click before then throws
        // a NullPointerException.
        mListener.onItemClick(model);
    }
}
