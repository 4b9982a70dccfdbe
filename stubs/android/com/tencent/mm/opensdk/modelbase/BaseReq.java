// Stand-in for the WeChat open SDK's base request (com.tencent.mm.opensdk.modelbase.BaseReq).
// Plain base class; no fields are read.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
