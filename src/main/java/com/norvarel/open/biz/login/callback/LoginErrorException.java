/*
 * Turns a device-side login error code into an exception whose message is the text shown to the
 * user, and keeps the code for callers that branch on it.
 */
package com.norvarel.open.biz.login.callback;

/**
 * A login error found on the device: 1001-1007 WeChat, 2001 empty password, 2003 password not
 * allowed, 3001-3003 QQ.
 */
public class LoginErrorException extends Exception {
    public final int code;

    public LoginErrorException(int code) {
        super(message(code));
        this.code = code;
    }

    /**
     * Known codes get fixed text and the rest are named by range, so 1005 gives "WeChat login
     * failed (1005)" and 3002 gives "QQ login failed (3002)".
     */
    private static String message(int code) {
        switch (code) {
            case 1001:
                return "WeChat gave no authorization code";
            case 1002:
                return "WeChat is not installed";
            case 1003:
                return "WeChat authorization was denied";
            case 1004:
                return "Could not reach WeChat";
            case 1007:
                return "WeChat login was cancelled";
            case 2001:
                return "Enter the password";
            case 2003:
                return "The password must be 6 to 20 characters";
            default:
                return (code < 2000 ? "WeChat" : "QQ") + " login failed (" + code + ")";
        }
    }
}
