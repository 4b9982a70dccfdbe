/*
 * Lists caption texts as read-only rows and hands a tapped row's caption model to a listener. Each
 * bind writes the caption into its row and tags the row view with its holder. The shared onClick
 * reads that tag to get the row's current adapter position and passes the matching model to the
 * listener.
 */
package com.aliyun.svideo.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.modal.CaptionTextModal;
import com.aliyun.svideo.editor.view.OnCaptionMainItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CaptionMainAdapter extends RecyclerView.Adapter<CaptionMainAdapter.CaptionTextViewHolder>
    implements View.OnClickListener {

  private Context mContext;
  private OnCaptionMainItemClickListener mItemClick;
  private int mSelectedPos = 0;
  /**
   * Raw list of CaptionTextModal items; setDataList replaces its contents, and binding and
   * clicking cast each entry back.
   */
  private List mCaptionTextList = new ArrayList();

  public CaptionMainAdapter(Context context) {
    mContext = context;
  }

  @Override
  public CaptionTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View inflate = LayoutInflater.from(mContext).inflate(R.layout.caption_main_item, parent, false);
    return new CaptionTextViewHolder(inflate);
  }

  @Override
  public void onBindViewHolder(final CaptionTextViewHolder holder, final int position) {

    CaptionTextModal captionModal = (CaptionTextModal) mCaptionTextList.get(position);
    if (captionModal != null) {
      holder.mTextView.setText(captionModal.getCaption());
    }
    // The tag lets the single shared click listener find this holder, and so the row's live
    // position, instead of relying on the position captured at bind time.
    holder.itemView.setTag(holder);
    holder.itemView.setOnClickListener(this);

  }

  @Override
  public int getItemCount() {
    return mCaptionTextList.size();
  }

  public void setOnItemClickListener(OnCaptionMainItemClickListener itemClick) {
    mItemClick = itemClick;
  }

  @Override
  public void onClick(View v) {
    // A row being removed or laid out again has no position yet.
    int pos = ((CaptionTextViewHolder) v.getTag()).getAdapterPosition();
    if (mItemClick != null && pos != RecyclerView.NO_POSITION) {
      clickAction(pos);
    }

  }

  /**
   * Reached only after onClick has confirmed that a listener is set and the position is valid.
   */
  private void clickAction(int pos) {
    mSelectedPos = pos;
    CaptionTextModal data = (CaptionTextModal) mCaptionTextList.get(pos);
    mItemClick.onItemClick(data);
  }

  /**
   * Copies the items in without notifying the adapter, so the caller must notify it for the rows
   * to redraw.
   */
  public void setDataList(List<CaptionTextModal> list) {
    mCaptionTextList.clear();
    mCaptionTextList.addAll(list);
  }

  public void setSelectPosition(int pos) {
    mSelectedPos = pos;
  }

  public static class CaptionTextViewHolder extends RecyclerView.ViewHolder {

    TextView mTextView;

    public CaptionTextViewHolder(View itemView) {
      super(itemView);
      mTextView = itemView.findViewById(R.id.text);
    }

  }
}
