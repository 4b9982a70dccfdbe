/*
 * Calls RecordPresenter.requestInscriptionInfo against the stub backend and records either the
 * returned script text or "error" plus the message. Each request waits on the main looper until
 * one of these arrives. One test fetches template 1001's script, and the other checks that
 * template 9999 reaches onError.
 */
package com.aliyun.svideo.recorder.presenter;

import static org.junit.Assert.assertEquals;

import com.aliyun.svideo.common.model.BaseModel;
import com.aliyun.svideo.common.okhttp.AlivcOkHttpClient;
import com.aliyun.svideo.recorder.modal.InscriptionModal;
import com.fensavio.KJYVideoTool.BackendTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordPresenterTest extends BackendTest {

    private final List<String> results = new ArrayList<>();

    /**
     * The wait ends at the first entry, so results must be empty when this is called.
     */
    private void request(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        new RecordPresenter().requestInscriptionInfo(new AlivcOkHttpClient.HttpCallBack<InscriptionModal>() {
            @Override
            public void onSuccess(BaseModel<InscriptionModal> model) {
                results.add(model.getData().getVideoScriptContent());
            }

            @Override
            public void onError(String msg) {
                results.add("error " + msg);
            }
        }, map);
        waitUntil(() -> !results.isEmpty());
    }

    /** The job: the template's script to film by. */
    @Test
    public void requestInscriptionInfoReturnsScript() {
        request("1001");
        // The script arrives with its line break intact.
        assertEquals("[大家好，今天给大家带来门店开业。\n欢迎关注我们！]", results.toString());
    }

    /** An unknown template reaches onError with the backend's message. */
    @Test
    public void unknownTemplateReportsError() {
        request("9999");
        // The backend's error message reaches onError unchanged.
        assertEquals("[error 模板信息不存在]", results.toString());
    }
}
