/*
 * A caption list panel with a vertical RecyclerView of CaptionTextModal entries above delete, font
 * and text icons. Each action is forwarded to OnCaptionMainClickListener. Item taps come back
 * through the adapter to onItemClick and call editText with that modal, while the text icon calls
 * editText with no argument. Delete first asks for confirmation in a dialog that is built on first
 * use and then reused. Handlers call the listener without a null check, so it must be set before
 * user input.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.svideo.common.config.DialogType;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.adapter.CaptionMainAdapter;
import com.aliyun.svideo.editor.modal.CaptionTextModal;

import java.util.ArrayList;
import java.util.List;

public class CaptionMainView extends LinearLayout implements OnCaptionMainItemClickListener,View.OnClickListener {

    private RecyclerView mListView;
    private CaptionMainAdapter mCaptionMainAdapter;
    private OnCaptionMainClickListener mOnBottomListener;
    private ImageView mDeleteIcon;
    private ImageView mFontIcon;
    private ImageView mTextIcon;
    private AlivcCustomAlertDialog mDeleteDialog;

    public CaptionMainView(Context context) {
        this(context, null);
    }

    public CaptionMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.caption_main_view, this);
        mListView = (RecyclerView) findViewById(R.id.caption_text_list_view);
        mDeleteIcon = (ImageView) findViewById(R.id.caption_delete);
        mFontIcon = (ImageView) findViewById(R.id.caption_font);
        mTextIcon = (ImageView) findViewById(R.id.caption_text);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list, so the RecyclerView has valid data before
        // setCaptionMainList is first called.
        if (mCaptionMainAdapter == null) {
            mCaptionMainAdapter = new CaptionMainAdapter(getContext());
            mCaptionMainAdapter.setOnItemClickListener(this);
            mCaptionMainAdapter.setDataList(new ArrayList<CaptionTextModal>());
        }
        mListView.setAdapter(mCaptionMainAdapter);
    }

    private void initListener() {
        mDeleteIcon.setOnClickListener(this);
        mFontIcon.setOnClickListener(this);
        mTextIcon.setOnClickListener(this);
    }

    /**
     * Swaps in the caller's list and then refreshes every row. Changes made to that list later
     * only show up after another call or another notify.
     */
    public void setCaptionMainList(List<CaptionTextModal> list) {
        mCaptionMainAdapter.setDataList(list);
        mCaptionMainAdapter.notifyDataSetChanged();
    }

    public void setOnCaptionMainClickListener(OnCaptionMainClickListener listener) {
        this.mOnBottomListener = listener;
    }

    /**
     * Called by CaptionMainAdapter when a row is tapped. It passes that row's modal so the
     * listener can edit that specific caption.
     */
    @Override
    public void onItemClick(CaptionTextModal modal) {
        mOnBottomListener.editText(modal);
        KpmUtil.clickDpm("218.11.5.0");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.caption_delete) {
            deleteAction();
            KpmUtil.clickDpm("218.11.4.0");
        } else if (id == R.id.caption_font) {
            mOnBottomListener.editFont();
            KpmUtil.clickDpm("218.11.3.0");
        } else if (id == R.id.caption_text) {
            // Calls editText with no argument, as opposed to the single-modal version used for row
            // taps.
            mOnBottomListener.editText();
            KpmUtil.clickDpm("218.11.2.0");
        }
    }

    private void deleteAction() {
        // The dialog is created only on the first delete press and stored. Later presses just show
        // the same instance.
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlivcCustomAlertDialog.Builder(getContext())
                    .setNoTitle(true)
                    .setDialogType(DialogType.DELETE)
                    .setMessage("确认删除所有字幕吗？")
                    .setDialogClickListener("删除", "取消", new AlivcCustomAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Deletion happens only after confirmation. delete() carries no
                            // argument, and the message asks about removing all captions.
                            mOnBottomListener.delete();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel uses hide rather than discarding the dialog, so the cached
                            // instance can be shown again.
                            mDeleteDialog.hide();
                        }
                    })
                    .create();
        }
        mDeleteDialog.show();
    }
}
