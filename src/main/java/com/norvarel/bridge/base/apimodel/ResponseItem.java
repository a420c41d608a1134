/*
 * Carries the error code, message and result under errcode/errmsg/payload and again under
 * code/msg/data.
 */
package com.norvarel.bridge.base.apimodel;

/**
 * A handler's answer, in both field sets the pages read (see EntityUtil).
 */
public class ResponseItem {
    public int errcode;
    public String errmsg;
    public Object payload;
    public int code;
    public String msg;
    public Object data;
}
