// Stand-in for the WeChat open SDK's callback interface (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler).
// IWXAPI.handleIntent delivers WeChat's answers here.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
