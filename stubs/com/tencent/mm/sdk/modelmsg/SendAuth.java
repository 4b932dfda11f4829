package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's sign-in request and answer (the answer carries the auth code). */
public final class SendAuth {
    public static final int COMMAND = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * WeChat's answer also carries state, lang and country.
         */
        public String code;
    }
}
