/*
 * LoginActivity keeps this id and sends it with the typed code at login.
 */
package com.norvarel.open.biz.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * The SMS code the server sent: the id to log in with.
 */
public class SmsCaptchaModel {
    @SerializedName("captcha_id")
    public int captchaId;
}
