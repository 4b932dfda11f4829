package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's handler of WeChat's answers. */
public interface IWXAPIEventHandler {
    /**
     * WeChat's interface also has onReq(BaseReq).
     */
    void onResp(BaseResp resp);
}
