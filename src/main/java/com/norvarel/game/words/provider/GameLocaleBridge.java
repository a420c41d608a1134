package com.norvarel.game.words.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.EntityUtil;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.utils.MmkvUtil;
import com.norvarel.game.words.R;
import com.norvarel.game.words.ui.GameWebView;
import com.norvarel.open.biz.account.UserModel;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.model.LoginResponse;
import com.norvarel.open.biz.login.model.SmsCaptchaModel;
import com.norvarel.open.biz.login.repository.AccountResponse;
import com.norvarel.open.biz.login.ui.LoginPageLauncher;
import com.norvarel.open.qbase.account.UserManager;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.qu.open.IH5LocaleBridge;
import com.norvarel.qu.open.share.QShareApi;
import com.norvarel.qu.open.share.QShareCallback;
import com.norvarel.qu.open.web.bridge.basic.DWebView;
import com.norvarel.qu.open.web.bridge.basic.DX5WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's side of the JavaScript bridge: the account through the login library and the saved
 * user, sharing, tracking, the host's web screen, the page's back, and the app's switches.
 */
public class GameLocaleBridge extends IH5LocaleBridge {
    private static final String TAG = "GameLocaleBridge";
    /** The screens that have a game board. */
    private final Set<Activity> boards = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private static ApiResponse.ErrorInfo error(int code, String message) {
        ApiResponse.ErrorInfo error = new ApiResponse.ErrorInfo();
        error.errorCode = code;
        error.errorMsg = message;
        return error;
    }

    private static ApiResponse.ErrorInfo error(Throwable e) {
        return error(1, e == null ? "failed" : e.getMessage());
    }

    // ---- account ----

    @Override
    public void login(Context ctx) {
        if (ctx instanceof Activity) {
            LoginPageLauncher.launch((Activity) ctx);
        } else {
            ctx.startActivity(new Intent(ctx, com.norvarel.open.biz.login.ui.LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getToken(Context ctx) {
        return UserManager.getToken();
    }

    /**
     * With a user, answers its token; otherwise opens the login page and answers error 1.
     */
    @Override
    public void login(HybridContext context, ApiRequest.LoginItem options,
                      com.norvarel.framework.core.callback.Callback<ApiResponse.LoginInfo> handler) {
        ApiResponse.LoginInfo info = new ApiResponse.LoginInfo();
        if (UserManager.isLogin()) {
            info.token = UserManager.getToken();
            info.memberId = UserManager.getUser().getMemberId();
        } else {
            login(context.getActivity() != null ? context.getActivity() : context.getContext());
            info.errorInfo = error(1, "not logged in; the login page is open");
        }
        handler.action(info);
    }

    /**
     * "wx": logs in with WeChat and saves the user.
     */
    @Override
    public void socialLogin(HybridContext context, String type,
                            com.norvarel.framework.core.callback.Callback<ApiResponse.LoginInfo> handler) {
        ApiResponse.LoginInfo info = new ApiResponse.LoginInfo();
        if (!"wx".equals(type) || context.getActivity() == null) {
            info.errorInfo = error(2, "unsupported login type: " + type);
            handler.action(info);
            return;
        }
        LoginManager.getInstance().loginByWeChat(context.getActivity(), null, new LoginCallback<AccountResponse<LoginResponse>>() {
            @Override
            public void onSuccess(AccountResponse<LoginResponse> data) {
                UserModel user = new UserModel();
                user.setToken(data.data.getToken());
                user.setMemberId(data.data.getMemberId());
                UserManager.saveUser(user);
                info.token = user.getToken();
                info.memberId = user.getMemberId();
                handler.action(info);
            }

            @Override
            public void onFailure(Throwable e) {
                info.errorInfo = error(e);
                handler.action(info);
            }
        });
    }

    @Override
    public void logout(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.LogoutInfo> handler) {
        ApiResponse.LogoutInfo info = new ApiResponse.LogoutInfo();
        String token = UserManager.getToken();
        UserManager.saveUser(UserModel.DEFAULT);
        LoginManager.getInstance().logout(context.getContext(), token, new LoginCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse data) {
                handler.action(info);
            }

            @Override
            public void onFailure(Throwable e) {
                info.errorInfo = error(e);
                handler.action(info);
            }
        });
    }

    /**
     * Asks for the phone number, sends it an SMS code, asks for the code, and binds the number.
     */
    @Override
    public void bindPhone(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.BindPhoneInfo> handler) {
        ApiResponse.BindPhoneInfo info = new ApiResponse.BindPhoneInfo();
        Activity activity = context.getActivity();
        if (activity == null || !UserManager.isLogin()) {
            info.errorInfo = error(1, "not logged in");
            handler.action(info);
            return;
        }
        ask(activity, R.string.login_phone, InputType.TYPE_CLASS_PHONE, phone ->
                LoginManager.getInstance().getSmsCaptcha(activity, phone, 2, "", 0, new LoginCallback<AccountResponse<SmsCaptchaModel>>() {
                    @Override
                    public void onSuccess(AccountResponse<SmsCaptchaModel> sms) {
                        ask(activity, R.string.login_sms_code, InputType.TYPE_CLASS_NUMBER, code ->
                                LoginManager.getInstance().bindPhone(activity, UserManager.getToken(), phone,
                                        sms.data.captchaId, code, new LoginCallback<AccountResponse>() {
                                            @Override
                                            public void onSuccess(AccountResponse data) {
                                                UserModel user = UserManager.getUser();
                                                user.setTelephone(phone);
                                                UserManager.saveUser(user);
                                                info.telephone = phone;
                                                handler.action(info);
                                            }

                                            @Override
                                            public void onFailure(Throwable e) {
                                                info.errorInfo = error(e);
                                                handler.action(info);
                                            }
                                        }), () -> cancelled(info, handler));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        info.errorInfo = error(e);
                        handler.action(info);
                    }
                }), () -> cancelled(info, handler));
    }

    private static void cancelled(ApiResponse.BindPhoneInfo info, com.norvarel.framework.core.callback.Callback<ApiResponse.BindPhoneInfo> handler) {
        info.errorInfo = error(3, "cancelled");
        handler.action(info);
    }

    private interface Answer {
        void with(String text);
    }

    private static void ask(Activity activity, int hint, int inputType, Answer answer, Runnable cancel) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setInputType(inputType);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> answer.with(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancel.run())
                .show();
    }

    @Override
    public void bindWx(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.ErrInfo> handler) {
        ApiResponse.ErrInfo info = new ApiResponse.ErrInfo();
        if (context.getActivity() == null) {
            info.errcode = 1;
            info.errmsg = "no screen";
            handler.action(info);
            return;
        }
        LoginManager.getInstance().bindWeChat(context.getActivity(), UserManager.getToken(), new LoginCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse data) {
                handler.action(info);
            }

            @Override
            public void onFailure(Throwable e) {
                info.errcode = 1;
                info.errmsg = e == null ? "failed" : e.getMessage();
                handler.action(info);
            }
        });
    }

    @Override
    public void getWxInfo(HybridContext context, ApiRequest.GetWxInfoItem getWxInfoItem,
                          com.norvarel.framework.core.callback.Callback<ApiResponse.WxInfo> handler) {
        ApiResponse.WxInfo info = new ApiResponse.WxInfo();
        if (context.getActivity() == null) {
            info.errorInfo = error(1, "no screen");
            handler.action(info);
            return;
        }
        LoginManager.getInstance().getWxInfo(context.getActivity(), new LoginCallback<AccountResponse<LoginResponse>>() {
            @Override
            public void onSuccess(AccountResponse<LoginResponse> data) {
                LoginResponse.UserInfo user = data.data == null ? null : data.data.getUserInfo();
                if (user != null) {
                    info.openId = user.getOpenId();
                    info.unionId = user.getUnionId();
                    info.nickname = user.getNickname();
                    info.headImgUrl = user.getHeadImgUrl();
                }
                handler.action(info);
            }

            @Override
            public void onFailure(Throwable e) {
                info.errorInfo = error(e);
                handler.action(info);
            }
        });
    }

    /**
     * The saved user; error 1 when no one is logged in.
     */
    @Override
    public ApiResponse.UserInfo getUserInfo(HybridContext context) {
        ApiResponse.UserInfo info = new ApiResponse.UserInfo();
        UserModel user = UserManager.getUser();
        if (TextUtils.isEmpty(user.getToken())) {
            info.errorInfo = error(1, "not logged in");
        } else {
            info.token = user.getToken();
            info.memberId = user.getMemberId();
            info.nickname = user.getDisplayName();
            info.avatar = user.getAvatar();
            info.telephone = user.getTelephone();
        }
        return info;
    }

    @Override
    public void getPassportToken(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.PassportTokenData> handler) {
        ApiResponse.PassportTokenData data = new ApiResponse.PassportTokenData();
        data.token = UserManager.getToken();
        if (TextUtils.isEmpty(data.token)) {
            data.errorInfo = error(1, "not logged in");
        }
        handler.action(data);
    }

    @Override
    public void getOauthToken(HybridContext context, com.norvarel.framework.core.callback.Callback<String> handler) {
        handler.action(UserManager.getToken());
    }

    @Override
    public void getAppOAuth(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.OAuthData> handler) {
        ApiResponse.OAuthData data = new ApiResponse.OAuthData();
        data.token = UserManager.getToken();
        if (TextUtils.isEmpty(data.token)) {
            data.errorInfo = error(1, "not logged in");
        }
        handler.action(data);
    }

    @Override
    public void getAppBuToken(HybridContext context, com.norvarel.framework.core.callback.Callback<ApiResponse.AppBuTokenData> handler) {
        ApiResponse.AppBuTokenData data = new ApiResponse.AppBuTokenData();
        data.token = UserManager.getToken();
        if (TextUtils.isEmpty(data.token)) {
            data.errorInfo = error(1, "not logged in");
        }
        handler.action(data);
    }

    // ---- sharing and tracking ----

    /**
     * target is the platform (see qshare), type the content ("1" image, "2" text, "3" link, "4"
     * image and text; without it a link, an image or a text by what is given), wayType "sys" the
     * system's share sheet.
     */
    @Override
    public void share(HybridContext context, ApiRequest.ShareItem item,
                      com.norvarel.framework.core.callback.Callback<ApiResponse.ShareInfo> handler) {
        ApiResponse.ShareInfo info = new ApiResponse.ShareInfo();
        if (item == null || context.getActivity() == null) {
            info.errorInfo = error(1, "nothing to share");
            handler.action(info);
            return;
        }
        try {
            JSONObject req = new JSONObject();
            req.put("type", item.target);
            req.put("content_type", TextUtils.isDigitsOnly(item.type == null ? "" : item.type) && !TextUtils.isEmpty(item.type)
                    ? Integer.parseInt(item.type)
                    : !TextUtils.isEmpty(item.link) ? 3 : !TextUtils.isEmpty(item.imgUrl) ? 1 : 2);
            req.put("is_sys", "sys".equals(item.wayType));
            req.put("title", item.title);
            req.put("description", item.desc);
            req.put("image", item.imgUrl);
            req.put("link", item.link);
            if (item.pics != null) {
                JSONArray images = new JSONArray();
                for (ApiRequest.PicsInfo pic : item.pics) {
                    images.put(pic.url);
                }
                req.put("images", images);
            }
            QShareApi.sendReqByBridge(context.getActivity(), req.toString(), new QShareCallback() {
                @Override
                public void shareResult(int platform, int errCode, JSONObject object) {
                    info.type = platform;
                    info.code = errCode;
                    info.object = object;
                    handler.action(info);
                }

                @Override
                public void shareError(int platform, Exception e) {
                    info.type = platform;
                    info.errorInfo = error(e);
                    handler.action(info);
                }
            });
        } catch (Exception e) {
            info.errorInfo = error(e);
            handler.action(info);
        }
    }

    @Override
    public void track(HybridContext context, ApiRequest.TrackerData data) {
        if (data == null) {
            return;
        }
        DataTracker.newEvent().page(data.page).referer(data.referer).module(data.module).event(data.event)
                .element(data.element).action(data.action).topic(data.topic).app(data.app)
                .platform(data.platform).extendInfo(data.extend_info).track();
    }

    /**
     * Appends the page's line to the client log, files/culog/culog.log.
     */
    @Override
    public void writeCulog(HybridContext context, String line) {
        File dir = new File(context.getContext().getFilesDir(), "culog");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "culog.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (Exception e) {
            Log.w(TAG, "culog", e);
        }
    }

    // ---- screens ----

    /**
     * Opens the URL in the app's own web screen.
     */
    @Override
    public void openHostWebview(HybridContext context, ApiRequest.OpenHostWebViewItem item,
                                com.norvarel.framework.core.callback.Callback<ApiResponse.OpenNativePageInfo> handler) {
        ApiResponse.OpenNativePageInfo info = new ApiResponse.OpenNativePageInfo();
        if (item == null || TextUtils.isEmpty(item.url)) {
            info.errorInfo = error(1, "no url");
        } else {
            ApiRequest.WebViewOptions options = new ApiRequest.WebViewOptions();
            options.url = item.url;
            openWebView(context, options);
        }
        handler.action(info);
    }

    /**
     * Back in the page's history, or out of the screen at its first page.
     */
    @Override
    public void pageBack(HybridContext context, CompletionHandler handler) {
        View view = context.getWebView();
        Activity activity = context.getActivity();
        activity.runOnUiThread(() -> {
            if (view instanceof DWebView && ((DWebView) view).canGoBack()) {
                ((DWebView) view).goBack();
            } else if (view instanceof DX5WebView && ((DX5WebView) view).canGoBack()) {
                ((DX5WebView) view).goBack();
            } else {
                activity.finish();
            }
            handler.complete(EntityUtil.getResp());
        });
    }

    // ---- the game board ----

    /**
     * A floating board over the calling screen with the URL's page, hidden until shown; a second
     * call loads its URL in the same board.
     */
    @Override
    public boolean createGameBoard(HybridContext context, String url) {
        Activity activity = context.getActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        boards.add(activity);
        activity.runOnUiThread(() -> {
            GameWebView board = activity.findViewById(R.id.game_board);
            if (board == null) {
                board = new GameWebView(activity);
                board.setId(R.id.game_board);
                board.setVisibility(View.GONE);
                activity.addContentView(board, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            board.loadUrl(url);
        });
        return true;
    }

    @Override
    public boolean showGameBoard(HybridContext context) {
        return setBoardVisibility(context.getActivity(), View.VISIBLE);
    }

    @Override
    public boolean hideGameBoard(HybridContext context) {
        return setBoardVisibility(context.getActivity(), View.GONE);
    }

    /** False where the screen has no board. */
    private boolean setBoardVisibility(Activity activity, int visibility) {
        if (activity == null || !boards.contains(activity)) {
            return false;
        }
        activity.runOnUiThread(() -> activity.findViewById(R.id.game_board).setVisibility(visibility));
        return true;
    }

    /**
     * Whether the app's switch is on: {"key", "value"}.
     */
    @Override
    public void getSwitchFeature(String key, CompletionHandler handler) {
        try {
            JSONObject result = new JSONObject();
            result.put("key", key);
            result.put("value", MmkvUtil.getInstance().isSwitchOn(key));
            handler.complete(EntityUtil.getResp(result.toString()));
        } catch (Exception e) {
            handler.complete(EntityUtil.getResp(1, e.getMessage(), null));
        }
    }
}
