/*
 * Acts as the front door for account actions: most public methods build a parameter map and hand
 * it, with the caller's LoginCallback, to AccountApi. WeChat flows take two steps. bindWeChat,
 * loginByWeChat and getWxInfo store their token or callback in fields and launch
 * LoginWeChatActivity with request code 1009, 2000 or 2001. The hosting Activity must then pass
 * its onActivityResult to handleActivityResult, which reads those fields to make the matching
 * AccountApi call or report an error code. Fast login gets an operator token from FastLoginManager
 * and exchanges it through oneStepLogin, while qttLogin uses a stored preference flag to skip
 * repeat app-account logins.
 */
package com.norvarel.open.biz.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.framework.core.utils.DeviceUtil;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.activity.LoginWeChatActivity;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.callback.LoginErrorException;
import com.norvarel.open.biz.login.config.LoginConfig;
import com.norvarel.open.biz.login.fastlogin.FastLoginManager;
import com.norvarel.open.biz.login.fastlogin.callback.FastLoginCallback;
import com.norvarel.open.biz.login.model.ImageCaptchaModel;
import com.norvarel.open.biz.login.model.LoginResponse;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.report.LoginTracker;
import com.norvarel.open.biz.login.repository.AccountApi;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.util.PasswordValidator;

import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned on every later one. The pending WeChat
     * and QQ fields below live on this single object, so all callers share them.
     */
    private static LoginManager instance;

    /**
     * bindWeChat saves this and it is read when the 1009 result arrives; another bindWeChat before
     * that result replaces it along with wxBindCallback.
     */
    private String pendingBindToken;
    /**
     * loginByWeChat saves this and it is handed to loginWeChatApi as the key argument.
     */
    private String pendingWxCode;
    /**
     * There is one slot per request code, and handleWeChatResult picks the slot through
     * getCallbackForRequest, so each flow reaches only the callback from its latest start.
     */
    private LoginCallback<AccountResponse> wxBindCallback;
    private LoginCallback<AccountResponse<LoginResponse>> wxLoginCallback;
    private LoginCallback<AccountResponse<LoginResponse>> wxInfoCallback;

    // QQ 登录参数
    private String qqAccessToken;
    /**
     * handleQqResult and every QQ notify method use this field; while it is null, QQ results and
     * errors reach no one.
     */
    private LoginCallback<AccountResponse<LoginResponse>> qqCallback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Reads the flag from LoginConfig on each call, so a change there takes effect at once for all
     * logging in this class.
     */
    private boolean isDebug() {
        return LoginConfig.getInstance().isDebug();
    }

    /**
     * 绑定手机号
     *
     * @param context
     * @param token
     * @param telephone
     * @param captchaId
     * @param captcha
     */
    public void bindPhone(Context context, String token, String telephone, int captchaId,
                          String captcha, LoginCallback<AccountResponse> callback) {
        if (isDebug()) {
            Log.d(TAG,"bindPhone");
        }
        // These keys are what AccountApi forwards, and they differ by endpoint: this call uses
        // phone, while the captcha-request methods send the number as telephone.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("token", token);
        params.put("phone", telephone);
        params.put("captcha_id", captchaId);
        params.put("captcha", captcha);
        AccountApi.bindPhone(context, params, callback);
    }

    /**
     * 手机号更新
     *
     * @param context
     * @param token
     * @param telephone
     * @param captcha
     * @param captchaId
     * @param callback
     */
    public void changePhone(Context context, String token, String telephone,
                            String captcha, int captchaId, LoginCallback<AccountResponse> callback) {
        if (isDebug()) {
            Log.d(TAG,"changePhone");
        }
        // Sends the same keys as bindPhone, to AccountApi.changePhone. The captcha and captchaId
        // parameters come in the opposite order to bindPhone's.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("token", token);
        params.put("phone", telephone);
        params.put("captcha", captcha);
        params.put("captcha_id", captchaId);
        AccountApi.changePhone(context, params, callback);
    }

    /**
     * 账号绑定微信
     *
     * @param context
     * @param token
     * @param loginCallback
     */
    public void bindWeChat(Context context, String token, LoginCallback<AccountResponse> loginCallback) {
        if (isDebug()) {
            Log.d(TAG,"bindWeChat");
        }
        // The token is saved rather than sent now; it is used only after LoginWeChatActivity
        // returns a code under request 1009.
        this.pendingBindToken = token;
        this.wxBindCallback = loginCallback;
        // context must be an Activity, because startWeChatBind casts it to launch for a result.
        startWeChatBind(context, 1009);
    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param token
     * @param loginCallback
     */
    public void getUserInfo(Context context, String token, LoginCallback<AccountResponse<UserModel>> loginCallback) {
        if (isDebug()) {
            Log.d(TAG,"getUserInfo");
        }
        // Only the token is sent, and the user model arrives in the AccountResponse passed to the
        // callback.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("token", token);
        AccountApi.getUserInfo(context, params, loginCallback);
    }

    /**
     * 获取短信验证码
     *
     * @param context
     * @param phone
     * @param useWay
     * @param callback
     */
    public void getSmsCaptcha(Context context, String phone, int useWay, String imageCaptcha,
                              int imageCaptchaId, LoginCallback<AccountResponse<SmsCaptchaModel>> callback) {
        if (isDebug()) {
            Log.d(TAG,"getSmsCaptcha");
        }
        // Sends the number as telephone, a device id from DeviceUtil, and the image captcha answer
        // with its id.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("telephone", phone);
        params.put("use_way", useWay);
        params.put("device_code", DeviceUtil.getDeviceId(context));
        params.put("image_captcha", imageCaptcha);
        params.put("image_captcha_id", imageCaptchaId);
        AccountApi.sendSmsCaptcha(context, params, callback);
    }

    /**
     * 获取图形码
     *
     * @param context
     * @param phone
     * @param useWay
     * @param callback
     */
    public void getImageCaptcha(Context context, String phone, int useWay, LoginCallback<AccountResponse<ImageCaptchaModel>> callback) {
        if (isDebug()) {
            Log.d(TAG,"getImageCaptcha");
        }
        // Uses the same telephone, use_way and device_code keys as getSmsCaptcha, without the
        // image captcha fields.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("telephone", phone);
        params.put("use_way", useWay);
        params.put("device_code", DeviceUtil.getDeviceId(context));
        AccountApi.getImageCaptcha(context, params, callback);
    }

    /**
     * 密码登录
     *
     * @param context
     * @param phone
     * @param password
     * @param callback
     */
    public void loginByPassword(Context context, String phone, String password, LoginCallback<AccountResponse<UserModel>> callback) {
        if (isDebug()) {
            Log.d(TAG,"loginByPassword");
        }

        // Validation runs before any network call. An empty or null password fails with code 2001,
        // and one that PasswordValidator rejects fails with 2003. The phone number is not checked
        // here.
        if (TextUtils.isEmpty(password)) {
            if (callback != null) {
                callback.onFailed(new LoginErrorException(2001));
            }
            return;
        } else if (PasswordValidator.isIllegal(password)) {
            if (callback != null) {
                callback.onFailed(new LoginErrorException(2003));
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<>(16);
        params.put("phone", phone);
        params.put("password", password);
        AccountApi.loginByPassword(context, params, callback);
    }

    /**
     * 验证码自动登录
     *
     * @param context
     * @param phone
     * @param captcha
     * @param captchaId
     * @param callback
     */
    public void loginByCaptcha(Context context, String phone, String captcha, int captchaId,
                               LoginCallback<AccountResponse<UserModel>> callback) {
        if (isDebug()) {
            Log.d(TAG,"loginByCaptcha");
        }
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("captcha_id", captchaId);
        // is_auto_register is fixed at 1, so every captcha login asks for automatic registration.
        params.put("is_auto_register", 1);
        AccountApi.loginByCaptcha(context, params, callback);
    }

    /**
     * 修改密码
     *
     * @param context
     * @param phone
     * @param password
     * @param token
     * @param captcha
     * @param captchaId
     * @param callback
     */
    public void modifyPassword(Context context, String phone, String password,
                               String token, String captcha, int captchaId, LoginCallback<AccountResponse> callback) {
        if (isDebug()) {
            Log.d(TAG,"modifyPassword");
        }
        // Unlike loginByPassword, this method does not check the new password with
        // PasswordValidator before sending it.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("phone", phone);
        params.put("password", password);
        params.put("token", token);
        params.put("captcha", captcha);
        params.put("captcha_id", captchaId);
        AccountApi.updatePassword(context, params, callback);
    }

    /**
     * 微信登录
     *
     * @param context
     * @param code
     * @param callback
     */
    public void loginByWeChat(Context context, String code, LoginCallback<AccountResponse<LoginResponse>> callback) {
        if (isDebug()) {
            Log.d(TAG,"loginByWeChat");
        }
        // The given code is only saved. The code actually sent to the server comes from
        // LoginWeChatActivity's result under request 2000.
        pendingWxCode = code;
        wxLoginCallback = callback;
        startWeChatBind(context, 2000);
    }

    /**
     * 获取微信信息
     *
     * @param context
     * @param callback
     */
    public void getWxInfo(Context context, LoginCallback<AccountResponse<LoginResponse>> callback) {
        if (isDebug()) {
            Log.d(TAG,"getWxInfo");
        }
        // Only the callback is stored, because this flow needs no token.
        wxInfoCallback = callback;
        startWeChatBind(context, 2001);
    }

    /**
     * 退出登录
     *
     * @param context
     * @param token
     * @param callback
     */
    public void logout(Context context, String token, LoginCallback<AccountResponse> callback) {
        if (LoginConfig.getInstance().isDebug()) {
            Log.d(TAG,"logout");
        }
        // Ends the QQ SDK session locally with the configured app id before asking the server to
        // end the token. The null check skips the SDK logout when no instance is returned.
        Tencent tencent = Tencent.createInstance(LoginConfig.getInstance().getAppId(),
                context);
        if (tencent != null) {
            tencent.logout(context);
        }
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("token", token);
        AccountApi.logout(context, params, callback);
    }

    /**
     * Call this from the hosting Activity's onActivityResult. It returns false for any other
     * request code so the caller can handle that code itself. For the WeChat and QQ codes it
     * returns true only when resultCode is RESULT_OK, even if the code extra then turns out to be
     * empty.
     */
    public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009
                || requestCode == 2000
                || requestCode == 2001) {
            return handleWeChatResult(context, requestCode, resultCode, data);
        }
        if (requestCode == 1010) {
            return handleQqResult(context, resultCode, data);
        }
        return false;
    }

    private boolean handleWeChatResult(Context context, int requestCode, int resultCode, Intent data) {
        // The callback is resolved up front so the error lambdas posted below capture it: 1009
        // gives wxBindCallback, 2000 wxLoginCallback and 2001 wxInfoCallback.
        LoginCallback callback = getCallbackForRequest(requestCode);
        boolean thisResult;
        if (resultCode == Activity.RESULT_OK) {
            String code = null;
            if (data != null) {
                code = data.getStringExtra("wechat_code");
            }
            // A null intent or an empty wechat_code extra is reported as error 1001 instead of
            // calling the server.
            if (TextUtils.isEmpty(code)) {
                // Errors are posted to the main looper so callers get them on the UI thread,
                // whereas the success branches call AccountApi directly from the current thread.
                new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1001(callback));
            } else {
                if (requestCode == 1009) {
                    bindWeChatApi(context, pendingBindToken, code, wxBindCallback);
                } else if (requestCode == 2000) {
                    loginWeChatApi(context, code, pendingWxCode, wxLoginCallback);
                } else if (requestCode == 2001) {
                    getWxInfoApi(context, code, wxInfoCallback);
                }
            }
            thisResult = true;
        } else if (resultCode == 101) {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1002(callback));
            thisResult = false;
        } else if (resultCode == 103) {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1003(callback));
            thisResult = false;
        } else if (resultCode == 104) {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1004(callback));
            thisResult = false;
        } else if (resultCode == 105) {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1005(callback));
            thisResult = false;
        } else if (resultCode == 102) {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1007(callback));
            thisResult = false;
        } else {
            new Handler(Looper.getMainLooper()).post(() -> notifyWeChatError1006(callback));
            thisResult = false;
        }
        return thisResult;
    }

    /**
     * Each notifyWeChatError method ignores a null callback, so a result that arrives with no
     * stored callback is dropped.
     */
    static void notifyWeChatError1001(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1001));
        }
    }

    static void notifyWeChatError1002(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1002));
        }
    }

    static void notifyWeChatError1003(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1003));
        }
    }

    static void notifyWeChatError1004(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1004));
        }
    }

    static void notifyWeChatError1005(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1005));
        }
    }

    static void notifyWeChatError1007(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1007));
        }
    }

    static void notifyWeChatError1006(LoginCallback callback) {
        if (callback != null) {
            callback.onFailed(new LoginErrorException(1006));
        }
    }

    /**
     * Returns null for any code other than 1009, 2000 or 2001; handleWeChatResult is reached only
     * with those three.
     */
    private LoginCallback getCallbackForRequest(int requestCode) {
        if (requestCode == 1009) {
            return wxBindCallback;
        }
        if (requestCode == 2000) {
            return wxLoginCallback;
        }
        if (requestCode == 2001) {
            return wxInfoCallback;
        }
        return null;
    }

    /**
     * Handles request 1010 the same way as the WeChat results. RESULT_OK with a non-empty
     * qq_open_id extra triggers loginQqApi with the stored qqAccessToken, and the error paths post
     * to the main looper.
     */
    private boolean handleQqResult(Context context, int resultCode, Intent data) {
        boolean thisResult;
        if (resultCode == Activity.RESULT_OK) {
            String qqOpenId = null;
            if (data != null) {
                qqOpenId = data.getStringExtra("qq_open_id");
            }
            if (TextUtils.isEmpty(qqOpenId)) {
                new Handler(Looper.getMainLooper()).post(() -> notifyQqError3001Failure());
            } else {
                loginQqApi(context, qqOpenId, qqAccessToken, qqCallback);
            }
            thisResult = true;
        } else if (resultCode == 201) {
            new Handler(Looper.getMainLooper()).post(() -> notifyQqError3002());
            thisResult = false;
        } else if (resultCode == 203) {
            new Handler(Looper.getMainLooper()).post(() -> notifyQqError3003());
            thisResult = false;
        } else if (resultCode == 102) {
            new Handler(Looper.getMainLooper()).post(() -> notifyQqError3001Again());
            thisResult = false;
        } else if (resultCode == 202) {
            new Handler(Looper.getMainLooper()).post(() -> notifyQqError3001Cancel());
            thisResult = false;
        } else {
            new Handler(Looper.getMainLooper()).post(() -> notifyQqError3001());
            thisResult = false;
        }
        return thisResult;
    }

    /**
     * Every QQ notify method reports through the shared qqCallback field and does nothing when
     * that field is null.
     */
    final void notifyQqError3001Failure() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3001));
        }
    }

    final void notifyQqError3002() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3002));
        }
    }

    final void notifyQqError3003() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3003));
        }
    }

    final void notifyQqError3001Again() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3001));
        }
    }

    final void notifyQqError3001Cancel() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3001));
        }
    }

    final void notifyQqError3001() {
        if (qqCallback != null) {
            qqCallback.onFailed(new LoginErrorException(3001));
        }
    }

    /**
     * Passes should_load_member as false to the activity. The cast throws ClassCastException if
     * context is not an Activity, and the result comes back to that Activity's onActivityResult
     * under the given request code.
     */
    private void startWeChatBind(Context context, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("should_load_member", false);
        LoginWeChatActivity.startBind((Activity) context, bundle, requestCode);
    }

    /**
     * Sends the WeChat code together with the token that bindWeChat saved.
     */
    private void bindWeChatApi(Context context, String token, String code, LoginCallback<AccountResponse> callback) {
        if (isDebug()) {
            Log.d(TAG,"bindWeChatApi");
        }
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        params.put("token", token);
        AccountApi.bindWeixin(context, params, callback);
    }

    /**
     * Sends the returned code with is_auto_register fixed at 1.
     */
    private void loginWeChatApi(Context context, String code, String key, LoginCallback<AccountResponse<LoginResponse>> callback) {
        if (isDebug()) {
            Log.d(TAG,"loginWeChatApi");
        }
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        params.put("is_auto_register", 1);
        AccountApi.loginByWeixin(context, params, callback);
    }

    /**
     * Sends only the returned code, with no token and no auto-register flag.
     */
    private void getWxInfoApi(Context context, String code, LoginCallback<AccountResponse<LoginResponse>> callback) {
        if (isDebug()) {
            Log.d(TAG,"getWxInfoApi");
        }
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        AccountApi.getWeixinCodeInfo(context, params, callback);
    }

    private void loginQqApi(Context context, String qqOpenId, String token, LoginCallback<AccountResponse<LoginResponse>> callback) {
        if (isDebug()) {
            Log.d(TAG,"loginQQApi");
        }
        HashMap<String, Object> params = new HashMap<>(16);
        AccountApi.loginByWeixin(context, params, callback);
    }

    /**
     * Forwards to FastLoginManager.prefetch and does no other work.
     */
    public void prefetchFastLogin(Context context) {
        FastLoginManager.getInstance().prefetch(context);
    }

    public void fastLogin(final Context context, final LoginCallback<AccountResponse<UserModel>> callback) {
        // A null context or callback returns silently, so in that case no callback ever fires.
        if (context == null || callback == null) {
            return;
        }
        if (isDebug()) {
            Log.i(TAG,"fastLogin");
        }

        FastLoginManager.getInstance().login(context, new FastLoginCallback() {
            @Override
            public void onResult(final int code, final String token, final String operator, final String msg) {

                // The SDK result is handled on a background thread from ThreadUtil. Failures
                // reported in this block reach callback on that thread, not the main thread.
                ThreadUtil.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // A result is accepted when the operator is cucc with code 0, or when code
                        // is 103000 for any operator. For example, cucc with code 103000 passes,
                        // but any other operator with code 0 fails as LoginApiException(0, msg).
                        if (("cucc".equals(operator) && code == 0) ||
                                103000 == code) {
                            // An accepted code still fails if the token is null or empty, and the
                            // failure is reported with that same code and message.
                            if (!TextUtils.isEmpty(token)) {
                                // oneStepLogin starts before tracking, and auth success is tracked
                                // whether or not the later one-step request succeeds.
                                oneStepLogin(context, callback, token, operator);
                                LoginTracker.track("/page/fast_login", "login_auth",
                                        "" + FastLoginManager.getInstance().getOperator(),
                                        "" + FastLoginManager.getInstance().getCarrier(),
                                        "success");
                            } else {
                                LoginTracker.track("/page/fast_login", "login_auth",
                                        FastLoginManager.getInstance().getOperator(),
                                        FastLoginManager.getInstance().getCarrier(),
                                        "failure", code + "", msg);
                                callback.onFailed(new LoginApiException(code, msg));
                            }
                        } else {
                            LoginTracker.track("/page/fast_login", "login_auth",
                                    FastLoginManager.getInstance().getOperator(),
                                    FastLoginManager.getInstance().getCarrier(),
                                    "failure", code + "", msg);
                            callback.onFailed(new LoginApiException(code, msg));
                        }
                    }
                });
            }
        });
    }

    private void oneStepLogin(final Context context, final LoginCallback<AccountResponse<UserModel>> callback, String token, String operator) {
        if (isDebug()) {
            Log.i(TAG,"oneStepLogin");
        }
        // The operator token is sent as geyan_token. tel_type is chinaunicom for cucc and
        // chinamobile for every other operator, including one accepted through code 103000.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("geyan_token", token);
        if ("cucc".equals(operator)) {
            params.put("tel_type", "chinaunicom");
        } else {
            params.put("tel_type", "chinamobile");
        }
        // Wraps the caller's callback so each outcome is forwarded first and then tracked. A
        // cancel is tracked as a failure with reason onCancel, and a null exception is tracked as
        // the text null.
        AccountApi.loginByOneStep(context, params, new LoginCallback<AccountResponse<UserModel>>() {
            @Override
            public void onSuccess(AccountResponse<UserModel> data) {
                if (isDebug()) {
                    Log.i(TAG,"oneStepLogin, success");
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
                LoginTracker.track("/page/fast_login", "one_step_login",
                        "" + FastLoginManager.getInstance().getOperator(),
                        "" + FastLoginManager.getInstance().getCarrier(),
                        "success");
            }

            @Override
            public void onFailed(Throwable e) {
                if (isDebug()) {
                    Log.i(TAG,"oneStepLogin, failed");
                }
                if (callback != null) {
                    callback.onFailed(e);
                }
                LoginTracker.track("/page/fast_login", "one_step_login",
                        "" + FastLoginManager.getInstance().getOperator(),
                        "" + FastLoginManager.getInstance().getCarrier(),
                        "failure", "" + (e == null ? "null" : e.getMessage()));
            }

            @Override
            public void onCancel() {
                if (isDebug()) {
                    Log.i(TAG,"oneStepLogin, failed");
                }
                if (callback != null) {
                    callback.onCancel();
                }

                LoginTracker.track("/page/fast_login", "one_step_login",
                        "" + FastLoginManager.getInstance().getOperator(),
                        "" + FastLoginManager.getInstance().getCarrier(),
                        "failure", "onCancel");
            }
        });
    }

    /**
     * Always applies the preference check, so once a token-bearing login has succeeded on this
     * device it fails without sending a request.
     */
    public void qttLoginDefault(Context context, final LoginCallback<AccountResponse<UserModel>> callback) {
        qttLogin(context, callback, true);
    }
    public void qttLogin(final Context context, final LoginCallback<AccountResponse<UserModel>> callback, boolean check) {
        // has_logined_flag is set below only after a success whose UserModel has a non-empty
        // token, and nothing in this class clears it. With check true, every later call fails at
        // once with a plain Exception; with check false, the request is always sent.
        if (PreferenceUtil.getBoolean(context, "has_logined_flag", false) && check) {
            if (callback != null) {
                callback.onFailed(new Exception("has logined in,return"));
            }
            return;
        }
        if (isDebug()) {
            Log.i(TAG,"qttLogin");
        }
        AccountApi.loginByAppAccount(context, new LoginCallback<AccountResponse<UserModel>>() {
            @Override
            public void onSuccess(AccountResponse<UserModel> data) {
                if (isDebug()) {
                    Log.i(TAG,"qttLogin, success");
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }


                // The flag is written after the caller's onSuccess returns. A success with null
                // data or an empty token leaves it unset, so the next call tries again.
                if(data != null && data.data != null &&
                        !TextUtils.isEmpty(data.data.getToken())){
                    PreferenceUtil.putBoolean(context, "has_logined_flag", true);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (isDebug()) {
                    Log.i(TAG,"qttLogin, failed");
                }
                if (callback != null) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onCancel() {
                if (isDebug()) {
                    Log.i(TAG,"qttLogin, failed");
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Forwards every outcome of AccountApi.loginAsGuest unchanged and adds only debug logs. Unlike
     * qttLogin, it keeps no flag and can be repeated.
     */
    public void guestLogin(final Context context, final LoginCallback<AccountResponse<UserModel>> callback) {
        if (isDebug()) {
            Log.i(TAG,"guestLogin");
        }
        AccountApi.loginAsGuest(context, new LoginCallback<AccountResponse<UserModel>>() {
            @Override
            public void onSuccess(AccountResponse<UserModel> data) {
                if (isDebug()) {
                    Log.i(TAG,"guestLogin onSuccess");
                }
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                if (isDebug()) {
                    Log.i(TAG,"guestLogin onFailed");
                }
                if (callback != null) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onCancel() {
                if (isDebug()) {
                    Log.i(TAG,"guestLogin onCancel");
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    /**
     * Delegates to FastLoginManager; fastLogin does not consult this before starting.
     */
    public boolean isFastLoginAvailable() {
        return FastLoginManager.getInstance().isAvailable();
    }
}
