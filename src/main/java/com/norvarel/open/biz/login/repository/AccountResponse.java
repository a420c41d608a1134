/*
 * The type of data is set per request: UserModel, SmsCaptchaModel or ImageCaptchaModel in
 * LoginActivity.
 */
package com.norvarel.open.biz.login.repository;

/**
 * The account server's answer: code 0 is success, and data carries the result.
 */
public class AccountResponse<T> {
    public int code;
    public String message;
    public T data;
}
