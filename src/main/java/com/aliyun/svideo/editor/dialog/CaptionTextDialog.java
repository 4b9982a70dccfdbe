/*
 * Full-screen dialog anchored at the bottom for editing caption texts as a list. Builder.create
 * inflates the layout, sizes and places the window, builds the list through initView and stores
 * the confirm listener. setCaptionList must come after create, because it feeds the adapter made
 * there. Edits reported by CaptionTextAdapter go into private copies of the captions and mark the
 * dialog as changed. If nothing changed, complete and cancel simply dismiss. Otherwise complete
 * passes the edited copies to the listener, while cancel and back first ask through a confirmation
 * alert.
 */
package com.aliyun.svideo.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.aliyun.svideo.common.R;
import com.aliyun.svideo.common.widget.AlivcCustomAlertDialog;
import com.aliyun.svideo.editor.adapter.CaptionTextAdapter;
import com.aliyun.svideo.editor.modal.CaptionTextModal;
import com.aliyun.svideo.editor.view.OnCaptionTextItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CaptionTextDialog extends Dialog implements View.OnClickListener, OnCaptionTextItemClickListener {

  private Context mContext;
  /**
   * Unsaved-changes alert, built the first time it is needed and reused afterwards.
   */
  AlivcCustomAlertDialog mDialog;
  private RecyclerView mListView;
  private CaptionTextAdapter mCaptionTextAdapter;
  private ImageView cancelBtn;
  private ImageView completeBtn;
  private OnDialogClickListener mDialogClickListener;

  /**
   * Set by onItemClick when an edit differs from the stored caption; it decides whether complete
   * saves and whether cancel asks first.
   */
  private boolean hasChangeText = false;
  private List<CaptionTextModal> mCurrentList = new ArrayList<>();

  public CaptionTextDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public CaptionTextDialog(Context context) {
    this(context, R.style.Dialog);
    mContext = context;

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  }

  private void initView() {

    // Editor ids are fully qualified because R here refers to the common module's resources.
    mListView = findViewById(com.aliyun.svideo.editor.R.id.caption_edit_list_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    mListView.setLayoutManager(linearLayoutManager);
    // The adapter is created once and holds an empty list until setCaptionList fills it.
    if (mCaptionTextAdapter == null) {
      mCaptionTextAdapter = new CaptionTextAdapter(getContext());
      mCaptionTextAdapter.setOnItemClickListener(this);
      mCaptionTextAdapter.setDataList(new ArrayList<CaptionTextModal>());
    }
    mListView.setAdapter(mCaptionTextAdapter);
    cancelBtn = findViewById(com.aliyun.svideo.editor.R.id.cancel);
    completeBtn = findViewById(com.aliyun.svideo.editor.R.id.complete);

    cancelBtn.setOnClickListener(this);
    completeBtn.setOnClickListener(this);

  }

  public void setCaptionList(List<CaptionTextModal> list) {
    mCurrentList.clear();
    // Each item is copied with its caption, start and end, so edits change these copies and leave
    // the caller's list untouched until the listener receives them.
    for (CaptionTextModal data:list) {
      CaptionTextModal captionTextModal = new CaptionTextModal();
      captionTextModal.setCaption(data.getCaption());
      captionTextModal.setEnd(data.getEnd());
      captionTextModal.setStart(data.getStart());
      mCurrentList.add(captionTextModal);
    }
    mCaptionTextAdapter.setDataList(mCurrentList);
    mCaptionTextAdapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == com.aliyun.svideo.editor.R.id.complete) {
      if (hasChangeText) {
        saveAction();
      } else {
        dismiss();
      }

    } else if (id == com.aliyun.svideo.editor.R.id.cancel) {
      cancelAction();
    }

  }

  private void cancelAction() {
    if (!hasChangeText) {
      dismiss();
      return;
    }
    if (mDialog == null) {
      mDialog = new AlivcCustomAlertDialog.Builder(getContext()).setNoTitle(true).setMessage(
              "您编辑的内容还未保存")
          .setDialogClickListener("保存", "直接返回", new AlivcCustomAlertDialog.OnDialogClickListener() {
            @Override
            public void onConfirm() {
              saveAction();

            }

            @Override
            public void onCancel() {
              dismiss();
            }
          }).create();
    }
    mDialog.show();
  }

  /**
   * Hands over the edited copies without dismissing the dialog, so closing it is left to the
   * listener.
   */
  private void saveAction() {
    mDialogClickListener.onConfirm(mCurrentList);
  }

  @Override
  public void onItemClick(int position, String s) {
    // Only a real change counts: typing back the same text leaves hasChangeText false, so complete
    // just dismisses.
    if (!s.equals(mCurrentList.get(position).getCaption())) {
      hasChangeText = true;
      mCurrentList.get(position).setCaption(s);
    }
  }

  public void setHasChangeText(boolean change) {
    hasChangeText = change;
  }

  /**
   * Back goes through the same unsaved-changes check as the cancel button.
   */
  @Override
  public void onBackPressed() {
    cancelAction();
  }

  public static class Builder {

    public Builder(Context context) {
      mContext = context;
    }

    private OnDialogClickListener dialogClickListener;
    private Context mContext;

    public CaptionTextDialog create() {
      CaptionTextDialog dialog = new CaptionTextDialog(mContext);

      View inflate = LayoutInflater.from(mContext).inflate(com.aliyun.svideo.editor.R.layout.caption_text_dialog, null);
      dialog.setContentView(inflate);
      ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
      // Sets the root to the screen width so the bottom-anchored window spans the display.
      layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
      inflate.setLayoutParams(layoutParams);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(R.style.Dialog_Animation);
      // initView must run after setContentView, because it looks up views in the inflated layout.
      dialog.initView();
      dialog.mDialogClickListener = dialogClickListener;
      return dialog;
    }

    public Builder setDialogClickListener(OnDialogClickListener listener) {
      this.dialogClickListener = listener;
      return this;
    }

  }

  public interface OnDialogClickListener {

    void onConfirm(List<CaptionTextModal> modals);

    void onCancel();
  }
}
