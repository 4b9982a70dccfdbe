/*
 * Shows each caption as an editable row and reports both edits and selection. Each bind fills the
 * row's EditText, and a focus listener adds a text watcher while the row has focus and removes it
 * when focus leaves; the watcher reports the row's adapter position and new text. When a row other
 * than the selected one gains focus, clickAction styles it as selected and dims the previous
 * selection. The first bind of position 0 selects and focuses that row.
 */
package com.aliyun.svideo.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.modal.CaptionTextModal;
import com.aliyun.svideo.editor.view.OnCaptionTextItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CaptionTextAdapter extends RecyclerView.Adapter<CaptionTextAdapter.CaptionTextViewHolder> {

  private Context mContext;
  private OnCaptionTextItemClickListener mItemClick;
  private int mSelectedPos = 0;
  private List mCaptionTextList = new ArrayList();
  /**
   * Holder last styled as selected; clickAction dims it when another row takes the selection.
   */
  private CaptionTextViewHolder mSelectedHolder = null;
  /**
   * Stays true until position 0 is first bound, so the automatic select and focus happen once per
   * adapter.
   */
  private boolean firstLoad = true;

  public CaptionTextAdapter(Context context) {
    mContext = context;
  }

  @Override
  public CaptionTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate = LayoutInflater.from(mContext).inflate(R.layout.caption_text_item, parent, false);
    return new CaptionTextViewHolder(inflate);
  }

  @Override
  public void onBindViewHolder(final CaptionTextViewHolder holder, final int position) {

    final CaptionTextModal captionModal = (CaptionTextModal) mCaptionTextList.get(position);
    if (captionModal != null) {
      holder.mEditText.setText(captionModal.getCaption());
    }
    holder.itemView.setTag(holder);
    final TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Uses the holder's current adapter position rather than the bound position, so each edit
        // maps to the right list entry.
        mItemClick.onItemClick(holder.getAdapterPosition(), s.toString());
      }

    };
    // A rebind while the row has focus swaps the earlier bind's watcher for this one, so each edit
    // is reported once.
    holder.mEditText.removeTextChangedListener(holder.mTextWatcher);
    holder.mTextWatcher = textWatcher;
    if (holder.mEditText.hasFocus()) {
      holder.mEditText.addTextChangedListener(textWatcher);
    }
    holder.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {

          holder.mEditText.addTextChangedListener(textWatcher);
          // An already selected row skips restyling. For example, focusing row 2 while
          // mSelectedPos is 0 highlights row 2 and dims row 0.
          if (mSelectedPos != position) {
            if (mItemClick != null) {
              clickAction(holder, position);
            }
          }

        } else {
          holder.mEditText.removeTextChangedListener(textWatcher);
        }

      }
    });

    if (firstLoad && position == 0) {
      //第一次获取焦点的时候跟点了是一样的
      clickAction(holder, position);
      holder.mEditText.findFocus();
      holder.mEditText.setFocusable(true);
      holder.mEditText.setFocusableInTouchMode(true);
      holder.mEditText.requestFocus();
      firstLoad = false;
    }

  }

  @Override
  public int getItemCount() {
    return mCaptionTextList.size();
  }

  public void setOnItemClickListener(OnCaptionTextItemClickListener itemClick) {
    mItemClick = itemClick;
  }

  /**
   * Dims the previous selection's text and clears its background, then highlights this row and
   * records it as the selection.
   */
  private void clickAction(CaptionTextViewHolder holder, int pos) {
    if (mSelectedHolder != null && mSelectedHolder.mEditText != null) {
      mSelectedHolder.mEditText.setTextColor(
          mContext.getResources().getColor(R.color.alivc_common_bg_white_alpha_50));
      mSelectedHolder.mEditText.setBackgroundColor(
          mContext.getResources().getColor(R.color.alivc_common_bg_transparent));

    }
    holder.mEditText.setTextColor(
        mContext.getResources().getColor(R.color.alivc_common_bg_white));
    holder.mEditText.setBackgroundColor(
        mContext.getResources().getColor(R.color.color_0AFFFFFF));
    mSelectedPos = pos;
    mSelectedHolder = holder;
  }

  /**
   * Replaces the contents without notifying, so the caller must notify the adapter afterwards.
   */
  public void setDataList(List<CaptionTextModal> list) {
    mCaptionTextList.clear();
    mCaptionTextList.addAll(list);
  }

  public void setSelectPosition(int pos) {
    mSelectedPos = pos;
  }

  /**
   * Because each position has its own view type, RecyclerView reuses a holder only at the same
   * position, so a row's EditText, focus and watcher never move to another caption.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  public static class CaptionTextViewHolder extends RecyclerView.ViewHolder {

    EditText mEditText;
    TextWatcher mTextWatcher;

    public CaptionTextViewHolder(View itemView) {
      super(itemView);
      mEditText = itemView.findViewById(R.id.edit_text);
    }

  }
}
