/*
 * Photo-frame item click callback, plus a query for the current tab status.
 */
package com.aliyun.svideo.editor.view;

import com.aliyun.svideo.editor.modal.PhotoFrameAdapterModal;

public interface OnPhotoFrameItemClickListener {
    void onItemClick(PhotoFrameAdapterModal modal);

    boolean getTabStatus();
}
