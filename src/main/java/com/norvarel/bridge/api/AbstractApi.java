/*
 * Declares the page-callable account, sharing, tracking and token handlers. Each takes the raw
 * page argument and, where needed, parses it into an ApiRequest item with JSONUtils. It then
 * forwards the item and the current HybridContext to the host's IH5Bridge from BridgeHelper.
 * Results come back through a Callback, or directly for getUserInfo. They are turned into a
 * response with getResp and passed to CompletionHandler.complete. When no bridge is available,
 * most handlers return without completing the response. track is the one handler that always
 * completes.
 */
package com.norvarel.bridge.api;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 子域包含的H5 JavaScript API声明
 */
public class AbstractApi extends AbstractApiHandler {

    //track
    @JavascriptApi
    public void track(Object obj, CompletionHandler response) {
        // The bridge and context are fetched before the argument is checked, but both are used
        // only when obj is non-null.
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != obj) {
            ApiRequest.TrackerData trackerData = JSONUtils.fromJson(obj.toString(), ApiRequest.TrackerData.class);
            if (null != trackerData) {
                // Tags every parsed event with the h5 platform before it is handed to the bridge.
                trackerData.platform = "h5";
            }
            if (null != bridge) bridge.track(context, trackerData);
        }
        // Completes immediately with an empty response, whether or not the event was tracked.
        response.complete(getResp());
    }

    //wx info
    @JavascriptApi
    public void getWxInfo(Object obj, CompletionHandler response) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        ApiRequest.GetWxInfoItem getWxInfoItem = null;
        if (null != obj) {
            getWxInfoItem = JSONUtils.fromJson(obj.toString(), ApiRequest.GetWxInfoItem.class);
        }
        if (null != bridge) {
            // The response is completed only inside this callback. If the bridge is null, the page
            // gets no completion.
            bridge.getWxInfo(context, getWxInfoItem, new Callback<ApiResponse.WxInfo>() {
                @Override
                public void action(ApiResponse.WxInfo wxInfo) {
                    // A nonzero errorCode becomes the response's code and message, and errorInfo
                    // is cleared before the object is passed as data. A null errorInfo or a code
                    // of 0 returns the data as is. Example: errorCode 1001 gives getResp(1001,
                    // msg, wxInfo) with wxInfo.errorInfo set to null.
                    if (null != wxInfo.errorInfo) {
                        if (wxInfo.errorInfo.errorCode != 0) {
                            int code = wxInfo.errorInfo.errorCode;
                            String msg = wxInfo.errorInfo.errorMsg;
                            wxInfo.errorInfo = null;
                            response.complete(getResp(code, msg, wxInfo));
                        } else response.complete(getResp(wxInfo));
                    } else response.complete(getResp(wxInfo));

                }
            });
        }
    }

    //login
    @JavascriptApi
    public void login(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        ApiRequest.LoginItem loginItem = null;
        if (null != object) {
            loginItem = JSONUtils.fromJson(object.toString(), ApiRequest.LoginItem.class);
        }
        // A null argument, or one that parses to null, falls back to a default LoginItem, so the
        // bridge always receives a non-null item.
        if (null == loginItem) {//默认登录方式
            loginItem = new ApiRequest.LoginItem();
        }

        if (null != h5Bridge) {
            h5Bridge.login(context, loginItem, new Callback<ApiResponse.LoginInfo>() {
                @Override
                public void action(ApiResponse.LoginInfo loginInfo) {
                    // The same error mapping as getWxInfo: the nonzero code and message move into
                    // the response, and errorInfo is cleared from the data.
                    if (null != loginInfo.errorInfo) {
                        if (loginInfo.errorInfo.errorCode != 0) {
                            final String msg = loginInfo.errorInfo.errorMsg;
                            final int code = loginInfo.errorInfo.errorCode;
                            loginInfo.errorInfo = null;
                            response.complete(getResp(code, msg, loginInfo));
                        } else {
                            response.complete(getResp(loginInfo));
                        }
                    } else {
                        response.complete(getResp(loginInfo));
                    }
                }
            });
        }
    }

    @JavascriptApi
    public void logout(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        // Without braces, the if covers only this single logout call; a null bridge leaves the
        // response uncompleted.
        if (null != h5Bridge)
            h5Bridge.logout(context, new Callback<ApiResponse.LogoutInfo>() {
                @Override
                public void action(ApiResponse.LogoutInfo logoutInfo) {
                    if (null != logoutInfo.errorInfo) {
                        if (logoutInfo.errorInfo.errorCode != 0) {
                            final String msg = logoutInfo.errorInfo.errorMsg;
                            final int code = logoutInfo.errorInfo.errorCode;
                            // Unlike the other handlers, errorInfo is not cleared here, so the
                            // data passed to getResp still carries the error alongside the code
                            // and message.
                            response.complete(getResp(code, msg, logoutInfo));
                        } else {
                            response.complete(getResp(logoutInfo));
                        }
                    } else {
                        response.complete(getResp(logoutInfo));
                    }
                }
            });
    }

    @JavascriptApi
    public void socialLogin(Object obj, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        // Returns with no completion when there is no bridge or no argument.
        if (null == h5Bridge || null == obj) return;
        ApiRequest.SocialLoginItem item = JSONUtils.fromJson(String.valueOf(obj), ApiRequest.SocialLoginItem.class);
        // When the argument parses to a SocialLoginItem, its type field is sent. When parsing
        // yields null, the argument's string form is sent as the type instead.
        h5Bridge.socialLogin(context, null != item ? item.type : String.valueOf(obj), new Callback<ApiResponse.LoginInfo>() {
            @Override
            public void action(ApiResponse.LoginInfo loginInfo) {
                if (null != loginInfo.errorInfo) {
                    if (loginInfo.errorInfo.errorCode != 0) {
                        final String msg = loginInfo.errorInfo.errorMsg;
                        final int code = loginInfo.errorInfo.errorCode;
                        loginInfo.errorInfo = null;
                        response.complete(getResp(code, msg, loginInfo));
                    } else {
                        response.complete(getResp(loginInfo));
                    }
                } else {
                    response.complete(getResp(loginInfo));
                }
            }
        });
    }

    @JavascriptApi
    public void bindPhone(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge)
            h5Bridge.bindPhone(context, new Callback<ApiResponse.BindPhoneInfo>() {
                @Override
                public void action(ApiResponse.BindPhoneInfo bindPhoneInfo) {
                    if (null != bindPhoneInfo.errorInfo) {
                        if (bindPhoneInfo.errorInfo.errorCode != 0) {
                            final int code = bindPhoneInfo.errorInfo.errorCode;
                            final String msg = bindPhoneInfo.errorInfo.errorMsg;
                            bindPhoneInfo.errorInfo = null;
                            response.complete(getResp(code, msg, bindPhoneInfo));
                        } else {
                            response.complete(getResp(bindPhoneInfo));
                        }
                    } else {
                        response.complete(getResp(bindPhoneInfo));
                    }
                }
            });
    }

    @JavascriptApi
    public void bindWx(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            // The callback's errcode and errmsg go straight to getResp with no data object, and
            // there is no zero check.
            h5Bridge.bindWx(context, new Callback<ApiResponse.ErrInfo>() {
                @Override
                public void action(ApiResponse.ErrInfo info) {
                    response.complete(getResp(info.errcode, info.errmsg));
                }
            });
        }
    }

    @JavascriptApi
    public void getUserInfo(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            // The only synchronous call here, with no Callback: the result is read directly. The
            // null check applies only to errorInfo, so userInfo itself is expected to be non-null.
            ApiResponse.UserInfo userInfo = h5Bridge.getUserInfo(context);
            if (null != userInfo.errorInfo) {
                if (userInfo.errorInfo.errorCode != 0) {
                    final int code = userInfo.errorInfo.errorCode;
                    final String msg = userInfo.errorInfo.errorMsg;
                    userInfo.errorInfo = null;
                    response.complete(getResp(code, msg, userInfo));
                } else {
                    response.complete(getResp(userInfo));
                }
            } else {
                response.complete(getResp(userInfo));
            }
        }
    }


    @JavascriptApi
    public void share(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        // A null argument returns before any completion. A non-null argument that parses to null
        // is still forwarded as a null shareItem.
        if (null == object) return;
        ApiRequest.ShareItem shareItem = JSONUtils.fromJson(object.toString(), ApiRequest.ShareItem.class);
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            h5Bridge.share(context, shareItem, new Callback<ApiResponse.ShareInfo>() {
                @Override
                public void action(ApiResponse.ShareInfo shareInfo) {
                    if (null != shareInfo.errorInfo) {
                        if (shareInfo.errorInfo.errorCode != 0) {
                            final int code = shareInfo.errorInfo.errorCode;
                            final String msg = shareInfo.errorInfo.errorMsg;
                            shareInfo.errorInfo = null;
                            response.complete(getResp(code, msg, shareInfo));
                        } else {
                            response.complete(getResp(shareInfo));
                        }
                    } else {
                        response.complete(getResp(shareInfo));
                    }
                }
            });
        }
    }

    @JavascriptApi
    @Deprecated
    public void getOauthToken(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            // The token string is returned as the response data unchanged, with no error mapping.
            h5Bridge.getOauthToken(context, new Callback<String>() {
                @Override
                public void action(String data) {
                    response.complete(getResp(data));
                }
            });
        }
    }

    @JavascriptApi
    @Deprecated
    public void getAppOAuth(Object object, CompletionHandler response) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            h5Bridge.getAppOAuth(context, new Callback<ApiResponse.OAuthData>() {
                @Override
                public void action(ApiResponse.OAuthData oAuthData) {
                    if (null != oAuthData.errorInfo) {
                        if (oAuthData.errorInfo.errorCode != 0) {
                            final int code = oAuthData.errorInfo.errorCode;
                            final String msg = oAuthData.errorInfo.errorMsg;
                            oAuthData.errorInfo = null;
                            response.complete(getResp(code, msg, oAuthData));
                        } else {
                            response.complete(getResp(oAuthData));
                        }
                    } else {
                        response.complete(getResp(oAuthData));
                    }
                }
            });
        }
    }

    @JavascriptApi
    @Deprecated
    public void getAppBuToken(final Object object, CompletionHandler handler) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            // The lambda replaces the anonymous Callback used above and applies the same
            // code/message mapping, clearing errorInfo on a nonzero code.
            h5Bridge.getAppBuToken(context, appBuTokenData -> {
                if (null != appBuTokenData.errorInfo) {
                    if (appBuTokenData.errorInfo.errorCode != 0) {
                        int code = appBuTokenData.errorInfo.errorCode;
                        String msg = appBuTokenData.errorInfo.errorMsg;
                        appBuTokenData.errorInfo = null;
                        handler.complete(getResp(code, msg, appBuTokenData));
                    } else handler.complete(getResp(appBuTokenData));
                } else handler.complete(getResp(appBuTokenData));
            });
        }
    }

    /*
    * 获取passport登录态
    * */
    @JavascriptApi
    public void getPassportToken(final Object object, CompletionHandler handler) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (null != h5Bridge) {
            // Same mapping as getAppBuToken: a nonzero errorCode becomes the response code and
            // message, and errorInfo is removed from the data.
            h5Bridge.getPassportToken(context, passportTokenData -> {
                if (null != passportTokenData.errorInfo) {
                    if (passportTokenData.errorInfo.errorCode != 0) {
                        int code = passportTokenData.errorInfo.errorCode;
                        String msg = passportTokenData.errorInfo.errorMsg;
                        passportTokenData.errorInfo = null;
                        handler.complete(getResp(code, msg, passportTokenData));
                    } else handler.complete(getResp(passportTokenData));
                } else handler.complete(getResp(passportTokenData));
            });
        }
    }

    @JavascriptApi
    public void updateContactInfo(Object object, CompletionHandler handler) {
        // A null argument returns without completing the handler.
        if (null == object) {
            return;
        }
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        if (null != h5Bridge) {
            // The cast requires the page argument to be a JSONObject; any other type throws
            // ClassCastException here.
            JSONObject json = (JSONObject) object;
            ApiRequest.UpdateContactInfoItem param = JSONUtils.fromJson(json.toString(), ApiRequest.UpdateContactInfoItem.class);
            h5Bridge.updateContactInfo(getHybridContext(), param, new Callback<ApiResponse.UpdateContactData>() {
                @Override
                public void action(ApiResponse.UpdateContactData data) {
                    handler.complete(getResp(data));
                }
            });
        }
    }


    @JavascriptApi
    public void uploadImageToServices(Object object, CompletionHandler handler) {
        if (null == object) {
            return;
        }
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        if (null != h5Bridge) {
            JSONObject json = (JSONObject) object;
            ApiRequest.UploadImageItem param = JSONUtils.fromJson(json.toString(), ApiRequest.UploadImageItem.class);
            // The CompletionHandler itself goes to the bridge, so completing the upload response
            // is the bridge's job.
            h5Bridge.uploadImageToServices(getHybridContext(), param, handler);
        }
    }

    public void getSwitchFeature(Object object, CompletionHandler handler) {
        if (null == object) {
            return;
        }
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        if (null != h5Bridge) {
            JSONObject json = (JSONObject) object;
            // Only the key field is read. optString yields an empty string when key is absent, and
            // the handler is completed by the bridge.
            h5Bridge.getSwitchFeature(json.optString("key"), handler);
        }
    }

    public void pageBack(Object object, CompletionHandler handler) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        if (null != h5Bridge) {
            // Both the context and the handler are passed on, so the bridge decides when and
            // whether the page gets a response.
            h5Bridge.pageBack(getHybridContext(), handler);
        }
    }

}
