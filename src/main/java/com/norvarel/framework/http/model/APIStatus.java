package com.norvarel.framework.http.model;

/**
 * Why a request failed: its HTTP code (0 without an answer) and the error.
 */
public class APIStatus {
    public final int code;
    public final Throwable throwable;

    public APIStatus(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    public String getThrowableMsg() {
        return throwable == null ? "http " + code : throwable.getMessage();
    }
}
