/*
 * Immutable record of one image upload the page requested, built once and read through getters.
 */
package com.norvarel.qu.open.upload.model;

/**
 * An image upload the page asked for: who asks (native id, token, business) and where the
 * answer goes.
 */
public class UploadImageInfo {
    private final String nativeId;
    private final String token;
    private final String biz;
    /**
     * The handler is the only link back to the page; the upload's answer has to go through it.
     */
    private final CompletionHandler handler;
    /**
     * The crop flag is only stored here; acting on it is left to whoever reads the record.
     */
    private final boolean needCrop;

    public UploadImageInfo(String nativeId, String token, String biz, CompletionHandler handler, boolean needCrop) {
        this.nativeId = nativeId;
        this.token = token;
        this.biz = biz;
        this.handler = handler;
        this.needCrop = needCrop;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getToken() {
        return token;
    }

    public String getBiz() {
        return biz;
    }

    public CompletionHandler getHandler() {
        return handler;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }
}
