package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request base: a request that the app sends to WeChat. */
public abstract class BaseReq {
}
