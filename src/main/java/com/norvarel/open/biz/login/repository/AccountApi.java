/*
 * Sends each account request through one pipeline. The caller's params are signed, wrapped with
 * public app and device fields, encrypted and Base64-encoded into a small JSON body, then posted
 * with the LoginApi service obtained from ServiceManager. Replies arrive as JSON strings.
 * postTyped parses them into AccountResponse with a chosen data class, postRaw into a plain
 * AccountResponse, and both turn a null parse or a nonzero code into onFailure. All members are
 * static and share no state besides the LoginConfig singleton read on each request.
 */
package com.norvarel.open.biz.login.repository;

import android.content.Context;
import android.util.Base64;

import com.inno.innosdk.pb.InnoMain;
import com.inno.innosecure.InnoSecureUtils;
import com.norvarel.framework.core.security.SignUtil;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.config.LoginConfig;
import com.norvarel.open.biz.login.model.ImageCaptchaModel;
import com.norvarel.open.biz.login.model.LoginResponse;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.service.LoginApi;
import com.norvarel.open.biz.login.util.PasswordValidator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 账号相关 API
 * 所有方法先加密参数 -> 通过 LoginApi 发送 -> 回调
 */
public class AccountApi {

    // ==================== 手机绑定 ====================

    /**
     * 绑定手机号
     */
    public static void bindPhone(Context context,
                                 HashMap<String, Object> params,
                                 LoginCallback<AccountResponse> callback) {
        // Binding, phone change, password change and logout go through postRaw, whose success
        // value is an AccountResponse with no typed data.
        String body = buildEncryptedBody(context, params);
        postRaw(ApiUrls.bindPhoneUrl, null, body, callback);
    }

    /**
     * 修改绑定手机号
     */
    public static void changePhone(Context context,
                                   HashMap<String, Object> params,
                                   LoginCallback<AccountResponse> callback) {
        String body = buildEncryptedBody(context, params);
        postRaw(ApiUrls.changePhoneUrl, null, body, callback);
    }

    /**
     * 微信授权绑定
     */
    public static void bindWeixin(Context context,
                                  HashMap<String, Object> params,
                                  LoginCallback<AccountResponse> callback) {
        String body = buildEncryptedBody(context, params);
        postRaw(ApiUrls.bindWeixinUrl, null, body, callback);
    }

    /**
     * 获取当前用户信息
     */
    public static void getUserInfo(Context context,
                                   HashMap<String, Object> params,
                                   LoginCallback<AccountResponse<UserModel>> callback) {
        // Parsed with UserModel as the data class; password, captcha, one-step, app-account and
        // guest logins follow the same pattern.
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.userInfoUrl, null, body, callback, UserModel.class);
    }

    // ==================== 验证码 ====================

    /**
     * 获取短信验证码
     */
    public static void sendSmsCaptcha(Context context,
                                      HashMap<String, Object> params,
                                      LoginCallback<AccountResponse<SmsCaptchaModel>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.smsCaptchaUrl, null, body, callback, SmsCaptchaModel.class);
    }

    /**
     * 获取图片验证码
     */
    public static void getImageCaptcha(Context context,
                                       HashMap<String, Object> params,
                                       LoginCallback<AccountResponse<ImageCaptchaModel>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.imageCaptchaUrl, null, body, callback, ImageCaptchaModel.class);
    }

    // ==================== 登录 ====================

    /**
     * 密码登录
     */
    public static void loginByPassword(Context context,
                                       HashMap<String, Object> params,
                                       LoginCallback<AccountResponse<UserModel>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.passwordLoginUrl, null, body, callback, UserModel.class);
    }

    /**
     * 验证码登录
     */
    public static void loginByCaptcha(Context context,
                                      HashMap<String, Object> params,
                                      LoginCallback<AccountResponse<UserModel>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.captchaLoginUrl, null, body, callback, UserModel.class);
    }

    /**
     * 微信登录
     */
    public static void loginByWeixin(Context context,
                                     HashMap<String, Object> params,
                                     LoginCallback<AccountResponse<LoginResponse>> callback) {
        // Weixin login and codeInfo both use LoginResponse as the data class, carrying member_id,
        // token and the user profile.
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.weixinLoginUrl, null, body, callback, LoginResponse.class);
    }

    /**
     * 获取微信 codeInfo
     */
    public static void getWeixinCodeInfo(Context context,
                                         HashMap<String, Object> params,
                                         LoginCallback<AccountResponse<LoginResponse>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.weixinCodeInfoUrl, null, body, callback, LoginResponse.class);
    }

    /**
     * 修改密码
     */
    public static void updatePassword(Context context,
                                      HashMap<String, Object> params,
                                      LoginCallback<AccountResponse> callback) {
        String body = buildEncryptedBody(context, params);
        postRaw(ApiUrls.updatePasswordUrl, null, body, callback);
    }

    // ==================== 一键登录 ====================

    /**
     * 一键登录
     */
    public static void loginByOneStep(Context context,
                                      HashMap<String, Object> params,
                                      LoginCallback<AccountResponse<UserModel>> callback) {
        String body = buildEncryptedBody(context, params);
        postTyped(ApiUrls.oneStepLoginUrl, null, body, callback, UserModel.class);
    }

    // ==================== 登出 ====================

    /**
     * 登出
     */
    public static void logout(Context context,
                              HashMap<String, Object> params,
                              LoginCallback<AccountResponse> callback) {
        String body = buildEncryptedBody(context, params);
        postRaw(ApiUrls.logoutUrl, null, body, callback);
    }

    // ==================== 快速登录 ====================

    /**
     * 应用账号快速登录（无需参数）
     */
    public static void loginByAppAccount(Context context,
                                         LoginCallback<AccountResponse<UserModel>> callback) {
        // With no params, buildEncryptedBody replaces null with an empty map, so the body carries
        // only the signed public params; the cast only types the null literal.
        String body = buildEncryptedBody(context, (HashMap<String, Object>) null);
        postTyped(ApiUrls.appLoginUrl, null, body, callback, UserModel.class);
    }

    /**
     * 游客登录（无需参数）
     */
    public static void loginAsGuest(Context context,
                                    LoginCallback<AccountResponse<UserModel>> callback) {
        // Same empty-params path as loginByAppAccount, sent to the guest endpoint.
        String body = buildEncryptedBody(context, (HashMap<String, Object>) null);
        postTyped(ApiUrls.guestLoginUrl, null, body, callback, UserModel.class);
    }

    // ==================== 通用 POST ====================

    /**
     * POST 请求，统一用 AccountResponse 解析
     * AccountResponse.code == 0 视为成功，data 解析为 T
     * 其他 code 视为业务失败，回调 onFailure
     */
    private static <T> void postTyped(
            String url,
            String referer,
            String body,
            LoginCallback<AccountResponse<T>> callback,
            Class<T> dataClass) {

        // If the service cannot be obtained, the method returns without calling any callback
        // method, onComplete included, so a caller waiting on the callback gets nothing.
        LoginApi api = getLoginApi();
        if (api == null) return;

        // LoginApi hands back the raw reply body as a String; parsing happens here so each
        // endpoint can pick its own data class.
        api.post(url, null, body, new LoginCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Because of erasure, AccountResponse.class alone cannot tell the JSON parser what T
                // is. This type stands for AccountResponse<dataClass>, so data is parsed into
                // dataClass.
                AccountResponse<T> response = (AccountResponse<T>) JSONUtils.fromJson(json, new ParameterizedType() {
                    @Override
                    public Type[] getActualTypeArguments() {
                        // Exactly one type argument is given, so AccountResponse is treated as
                        // having a single type parameter filled by dataClass; for example,
                        // UserModel.class yields AccountResponse<UserModel>.
                        return new Class[]{dataClass};
                    }

                    @Override
                    public Type getRawType() {
                        return AccountResponse.class;
                    }

                    @Override
                    public Type getOwnerType() {
                        return null;
                    }
                });

                // There are three outcomes. A null parse result fails with a generic message, a
                // nonzero code fails with the server's code and message, and only code 0 reaches
                // onSuccess, with the whole response rather than just data. A null callback means
                // each result is dropped.
                if (response == null) {
                    if (callback != null) {
                        callback.onFailure(new LoginApiException("网络返回异常，请稍后重试"));
                    }
                } else if (response.code != 0) {
                    if (callback != null) {
                        callback.onFailure(new LoginApiException(response.code, response.message));
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }

            // Transport errors from LoginApi pass through unchanged rather than being wrapped in
            // LoginApiException.
            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            // onComplete is only relayed; its timing relative to onSuccess or onFailure is decided
            // by LoginApi.
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * 不需要 T 类型的 POST（如绑定手机等只需成功/失败的接口）
     */
    private static void postRaw(
            String url,
            String referer,
            String body,
            LoginCallback<AccountResponse> callback) {

        // Same flow as postTyped, with the same silent return when the service is unavailable.
        LoginApi api = getLoginApi();
        if (api == null) return;

        api.post(url, null, body, new LoginCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // With the raw class, no type argument is supplied, so data is not mapped to any
                // particular model; the code checks below match postTyped.
                AccountResponse response = JSONUtils.fromJson(json, AccountResponse.class);
                if (response == null) {
                    if (callback != null) {
                        callback.onFailure(new LoginApiException("网络返回异常，请稍后重试"));
                    }
                } else if (response.code != 0) {
                    if (callback != null) {
                        callback.onFailure(new LoginApiException(response.code, response.message));
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    // ==================== 内部工具 ====================

    private static LoginApi getLoginApi() {
        // Any exception from ServiceManager.get is printed and turned into null, which both post
        // helpers treat as a signal to send nothing.
        try {
            return ServiceManager.get(LoginApi.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 加密参数 -> 构建请求体
     */
    private static String buildEncryptedBody(Context context,
                                              HashMap<String, Object> originParams) {
        // A null map becomes an empty one so the parameterless logins still send a signed body.
        // The map passed in is modified below, because public_params is added to it.
        if (originParams == null) {
            originParams = new HashMap<>(16);
        }

        // One timestamp feeds both the signature and the time public param so both carry the same
        // value; reading the clock twice could let them differ.
        long time = System.currentTimeMillis();
        String sign = buildSign(originParams, time);

        // Order matters: the sign is computed before addPublicParams puts public_params into
        // originParams, so the signature covers only the caller's own keys; signing afterwards
        // would fold the nested map's text into the sign string.
        String publicParams = addPublicParams(context, originParams, sign, time);
        String secretKey = LoginConfig.getInstance().getSecret();
        // The whole params JSON, public_params included, is encrypted with the configured secret.
        byte[] bytes = InnoSecureUtils.secureSo(context, publicParams, secretKey);

        // NO_WRAP keeps the Base64 text on one line inside a JSON string; a null result still
        // sends the request, with an empty qdata.
        String qdata = bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : "";

        // Only qdata and app_id travel in clear, and app_id also appears inside the encrypted
        // public_params.
        HashMap<String, Object> realParams = new HashMap<>(16);
        realParams.put("qdata", qdata);
        realParams.put("app_id", LoginConfig.getInstance().getAppId());
        return JSONUtils.toJson(realParams);
    }

    /**
     * Builds the string "v1#v2#...#appId#appKey#time" from the values in key order and passes it
     * to SignUtil.sign. For example, {b: "x", A: true} at time 1000 gives
     * "1#x#<appId>#<appKey>#1000", and an empty map gives just "<appId>#<appKey>#<time>".
     */
    private static String buildSign(HashMap<String, Object> params, long currentTime) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                // Sorting ignores case, so "apple" precedes "Banana", whereas natural String order
                // would put "Banana" first; keys differing only in case compare equal and keep
                // their HashMap iteration order.
                return first.toLowerCase().compareTo(second.toLowerCase());
            }
        });
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // Booleans are written as 1 or 0, not as true or false.
            if (value instanceof Boolean) {
                builder.append((boolean) value ? 1 : 0);
            } else {
                // Other values use their string form, so a null value contributes the text null.
                builder.append(value);
            }
            builder.append("#");
        }
        // The app id, app key and time follow the values, joined by #, with no trailing #.
        builder.append(LoginConfig.getInstance().getAppId());
        builder.append("#");
        builder.append(LoginConfig.getInstance().getAppKey());
        builder.append("#");
        builder.append(currentTime);

        return SignUtil.sign(builder.toString());
    }

    /**
     * Builds the public map of app_id, time, sign and device fields, nests it under public_params
     * in the caller's map, and serializes that map to JSON. A caller key named public_params is
     * overwritten here, even though its original value was included in the sign.
     */
    private static String addPublicParams(Context context,
                                           HashMap<String, Object> originParams,
                                           String sign, long time) {
        HashMap<String, Object> publicParams = new HashMap<>(16);

        publicParams.put("app_id", LoginConfig.getInstance().getAppId());
        publicParams.put("time", time);
        publicParams.put("sign", sign);

        // addDeviceParams writes into publicParams directly and returns that same map.
        publicParams.putAll(addDeviceParams(context, publicParams));

        originParams.put("public_params", publicParams);

        return JSONUtils.toJson(originParams);
    }

    /**
     * Adds the app version code and name, os fixed to android, the OS version, tk, device code,
     * network type, uuid, tuid and the AppUtil channel under dtu into the given map in place.
     */
    private static HashMap<String, Object> addDeviceParams(Context context, HashMap<String, Object> params) {
        // Prefixing the empty string sends the version code as a JSON string, not a number.
        params.put("app_version", "" + AppUtil.getVersionCode());
        params.put("app_version_name", AppUtil.getVersionName());
        params.put("os", "android");
        params.put("os_version", DeviceUtil.getOsVersion());
        params.put("tk", PasswordValidator.buildTk(context));
        params.put("deviceCode", DeviceUtil.getDeviceId(context));
        params.put("network", NetworkUtil.getNetworkType(context));
        params.put("uuid", DeviceUtil.getUuid(context));
        params.put("tuid", InnoMain.loadTuid(context));
        params.put("dtu", AppUtil.getChannel(context));
        return params;
    }
}
