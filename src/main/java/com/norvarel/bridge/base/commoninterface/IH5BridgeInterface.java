/*
 * Declares the operations a host app implements so a web page can reach native features: logging
 * and tracking, a game board, account login and binding, tokens, feature switches, opening host
 * web views, sharing, image upload and back navigation. Most calls take the HybridContext of the
 * calling web view and report asynchronously, either through a Callback typed with an ApiResponse
 * class or through a CompletionHandler. The board methods and getUserInfo instead return their
 * result directly to the caller.
 */
package com.norvarel.bridge.base.commoninterface;

import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;

public interface IH5BridgeInterface {
    void writeCulog(HybridContext context, String url);
    void track(HybridContext context, ApiRequest.TrackerData trackerData);

     /**
      * These three report their outcome as a boolean return rather than through a callback.
      */
     boolean showGameBoard(HybridContext context);
     boolean hideGameBoard(HybridContext context);
     boolean createGameBoard(HybridContext context,String url);
     /**
      * The login type arrives here as a bare string, while login takes a parsed LoginItem.
      */
     void socialLogin(HybridContext context, String typestring, Callback<ApiResponse.LoginInfo> handler);
     void login(HybridContext context, ApiRequest.LoginItem options, Callback<ApiResponse.LoginInfo> handler);
     void bindPhone(HybridContext context, Callback<ApiResponse.BindPhoneInfo> handler);
     void bindWx(HybridContext context, Callback<ApiResponse.ErrInfo> handler);
     void getWxInfo(HybridContext context, ApiRequest.GetWxInfoItem getWxInfoItem, Callback<ApiResponse.WxInfo> handler);
     void updateContactInfo(HybridContext context, ApiRequest.UpdateContactInfoItem updateContactInfoItem, Callback<ApiResponse.UpdateContactData> handler);
     void getPassportToken(HybridContext context, Callback<ApiResponse.PassportTokenData> handler);
     /**
      * The three deprecated token methods sit beside getPassportToken, which has no such mark.
      */
     @Deprecated
     void getOauthToken(HybridContext context, Callback<String> handler);
     @Deprecated
     void getAppOAuth(HybridContext context, Callback<ApiResponse.OAuthData> handler);
     @Deprecated
     void getAppBuToken(HybridContext context, Callback<ApiResponse.AppBuTokenData> handler);
     /**
      * The only method here that takes no HybridContext; the switch is looked up by key alone.
      */
     void getSwitchFeature(String key,CompletionHandler handler);
     void logout(HybridContext context, Callback<ApiResponse.LogoutInfo> handler);
     void openHostWebview(HybridContext context, ApiRequest.OpenHostWebViewItem openHostWebViewItem, Callback<ApiResponse.OpenNativePageInfo> handler);
     @Deprecated
     void share(HybridContext context, ApiRequest.ShareItem shareItem, Callback<ApiResponse.ShareInfo> handler);
     void uploadImageToServices(HybridContext context, ApiRequest.UploadImageItem options, CompletionHandler handler);
     void pageBack(HybridContext context, CompletionHandler handler);

     ApiResponse.UserInfo getUserInfo(HybridContext context);
}
