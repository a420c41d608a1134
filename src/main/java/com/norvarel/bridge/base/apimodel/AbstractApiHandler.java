/*
 * Gives each handler the HybridContext of the calling web view and shortcuts for building answers;
 * every getResp overload only forwards to the matching EntityUtil.getResp.
 */
package com.norvarel.bridge.base.apimodel;

/**
 * Base of the bridge's handlers. The bridge makes one instance per call and gives it the calling
 * web view's HybridContext first.
 */
public abstract class AbstractApiHandler {
    private HybridContext hybridContext;

    /**
     * Null until the bridge calls setHybridContext, so handler methods should not run before that.
     */
    public HybridContext getHybridContext() {
        return hybridContext;
    }

    public void setHybridContext(HybridContext hybridContext) {
        this.hybridContext = hybridContext;
    }

    public ResponseItem getResp() {
        return EntityUtil.getResp();
    }

    public ResponseItem getResp(Object payload) {
        return EntityUtil.getResp(payload);
    }

    public ResponseItem getResp(int errcode, Object payload) {
        return EntityUtil.getResp(errcode, payload);
    }

    public ResponseItem getResp(int errcode, String errmsg, Object payload) {
        return EntityUtil.getResp(errcode, errmsg, payload);
    }
}
