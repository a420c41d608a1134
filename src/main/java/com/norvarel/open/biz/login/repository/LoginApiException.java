/*
 * Lets callers tell server errors apart by their code.
 */
package com.norvarel.open.biz.login.repository;

/**
 * An error the account server answered, with its code, or a response that could not be read.
 */
public class LoginApiException extends Exception {
    public final int code;

    /**
     * Without a code the exception carries -1, which never matches a specific server code such as
     * 30010.
     */
    public LoginApiException(String message) {
        this(-1, message);
    }

    public LoginApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
