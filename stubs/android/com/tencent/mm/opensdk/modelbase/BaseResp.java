// Stand-in for the WeChat open SDK's base response (com.tencent.mm.opensdk.modelbase.BaseResp).
// errCode 0 is success; any other value is a failure.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
