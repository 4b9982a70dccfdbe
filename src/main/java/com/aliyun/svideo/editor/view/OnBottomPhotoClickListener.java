/*
 * A single callback that lets a photo panel ask its host to hide it.
 */
package com.aliyun.svideo.editor.view;

public interface OnBottomPhotoClickListener {

    void onHidePhoto();

}
