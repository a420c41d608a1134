package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's message.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MultiImageObject multiImageObject;
    public WebpageObject mediaObject;
}
