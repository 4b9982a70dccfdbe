/*
 * Callback that receives the PhotoFrameAdapterModal of a clicked photo frame item.
 */
package com.aliyun.svideo.editor.view;

import com.aliyun.svideo.editor.modal.PhotoFrameAdapterModal;

public interface OnItemClickListener {
    public void onItemClick(PhotoFrameAdapterModal model);
}
