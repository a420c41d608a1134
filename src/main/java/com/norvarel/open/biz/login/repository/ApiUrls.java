/*
 * Holds the account endpoint URLs, each built by appending a fixed path to one base address. That
 * base is chosen once from LoginConfig: a fixed test host when the test-environment flag is set,
 * else the configured server URL, else a default host.
 */
package com.norvarel.open.biz.login.repository;

import android.text.TextUtils;

import com.norvarel.open.biz.login.config.LoginConfig;

/**
 * 统一管理所有登录/绑定相关 API 地址
 */
public class ApiUrls {

    /**
     * Static fields initialize in declaration order, so baseUrl must stay above the URL constants
     * or they would start with the text null. It is resolved once at class load, so LoginConfig
     * must be set up before ApiUrls is first used, and later config changes are ignored.
     */
    public static final String baseUrl = resolveBaseUrl();

    private static String resolveBaseUrl() {
        // The test flag takes precedence over any configured server URL.
        if (LoginConfig.getInstance().isTestEnv()) {
            return "http://passport-test.example/";
        }
        // The configured URL is used as-is and paths are appended with no separator, so it needs a
        // trailing slash; without one, ".../api" plus "account/logout" would become
        // ".../apiaccount/logout".
        String serverUrl = LoginConfig.getInstance().getServerUrl();
        return TextUtils.isEmpty(serverUrl)
                ? "https://passport-api.example/" : serverUrl;
    }

    // ==================== 手机绑定 ====================
    public static final String bindPhoneUrl = baseUrl + "account/phone/bind";
    public static final String unbindPhoneUrl = baseUrl + "account/phone/unbind";
    public static final String changePhoneUrl = baseUrl + "account/phone/change";

    // ==================== 微信绑定 ====================
    public static final String bindWeixinUrl = baseUrl + "account/weixin/bind";
    public static final String unbindWeixinUrl = baseUrl + "account/weixin/unbind";

    // ==================== 用户信息 ====================
    public static final String userInfoUrl = baseUrl + "userfields/info";
    public static final String userInfoTestUrl = baseUrl + "userfields/getinfoTest";

    // ==================== 验证码 ====================
    public static final String smsCaptchaUrl = baseUrl + "captcha/sms";
    public static final String imageCaptchaUrl = baseUrl + "captcha/image";

    // ==================== 登录 ====================
    public static final String loginHistoryUrl = baseUrl + "account/login/history";
    public static final String passwordLoginUrl = baseUrl + "account/phone/loginbypass";
    public static final String captchaLoginUrl = baseUrl + "account/phone/loginbycaptcha";
    public static final String updatePasswordUrl = baseUrl + "account/phone/updatepassword";
    public static final String weixinLoginUrl = baseUrl + "account/weixin/login";
    public static final String weixinCodeInfoUrl = baseUrl + "account/weixin/codeInfo";
    public static final String logoutUrl = baseUrl + "account/logout";
    public static final String oneStepLoginUrl = baseUrl + "account/phone/oneStepLogin";
    public static final String appLoginUrl = baseUrl + "account/qtt/login";
    public static final String guestLoginUrl = baseUrl + "account/guest/login";
}
