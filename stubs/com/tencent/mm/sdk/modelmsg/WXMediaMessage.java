package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message: title, description, thumbnail and content. */
public class WXMediaMessage {
    /**
     * WeChat types this IMediaObject.
     */
    public Object mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
