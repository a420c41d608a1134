/*
 * Receives the one-step login answer; FastLoginManager.login passes the SDK's four values through
 * unchanged.
 */
package com.norvarel.open.biz.login.fastlogin.callback;

/**
 * The carrier's answer: a token with code 103000 (or 0 from "cucc") on success.
 */
public interface FastLoginCallback {
    void onResult(int code, String token, String operator, String msg);
}
