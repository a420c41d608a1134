/*
 * Filled from the server's JSON by the annotated names; LoginActivity shows the decoded image and
 * sends captchaId with the next SMS request.
 */
package com.norvarel.open.biz.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * An image code: its id and the PNG image as Base64.
 */
public class ImageCaptchaModel {
    @SerializedName("captcha_id")
    public int captchaId;
    @SerializedName("image")
    public String image;
}
