// Stand-in for the WeChat open SDK's auth messages (com.tencent.mm.opensdk.modelmsg.SendAuth):
// the sign-in request the app sends and the response that carries the auth code.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** 授权码，交给后台换取登录凭证 */
        public String code;
    }
}
