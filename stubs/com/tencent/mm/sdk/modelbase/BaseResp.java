package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's answer base: WeChat's answer with its result code. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        /**
         * WeChat also defines ERR_COMM (-1) and others.
         */
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
}
