/*
 * Calls EditorPresenter.requestVideoPhotoFrame against the stub backend for template 1001 and
 * flattens each returned frame to "id mediaId url". Errors go into the same list, so a failure
 * shows in the final comparison instead of hanging the wait.
 */
package com.aliyun.svideo.editor.presenter;

import static org.junit.Assert.assertEquals;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.editor.modal.PhotoFrameModal;
import com.fensavio.KJYVideoTool.BackendTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorPresenterTest extends BackendTest {

    /** The job: a template's photo frames arrive as PhotoFrameModals, in the backend's order. */
    @Test
    public void requestVideoPhotoFrameReturnsFrames() {
        List<String> frames = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // The id parameter selects the template.
        map.put("id", "1001");
        new EditorPresenter().requestVideoPhotoFrame(new AlivcOkHttpClient.HttpCallBack<List<PhotoFrameModal>>() {
            @Override
            public void onSuccess(BaseModel<List<PhotoFrameModal>> model) {
                for (PhotoFrameModal frame : model.getData()) {
                    frames.add(frame.getId() + " " + frame.getPhotoMediaId() + " " + frame.getPhotoFrameUrl());
                }
            }

            @Override
            public void onError(String msg) {
                frames.add("error " + msg);
            }
        }, map);
        // The request answers asynchronously, so the main looper runs until either callback has
        // added something.
        waitUntil(() -> !frames.isEmpty());

        String url = backend.url();
        // Frame URLs carry the backend's own host, so the expected text is built from
        // backend.url().
        assertEquals("[1 media-frame-1 " + url + "/media/frame-1.png, 2 media-frame-2 " + url + "/media/frame-2.png]", frames.toString());
    }
}
