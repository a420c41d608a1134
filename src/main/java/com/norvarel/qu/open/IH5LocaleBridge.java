/*
 * Base native side of the H5 bridge. Subclasses supply login and token lookup. This class starts
 * the contact reader and runs image upload through the hosting web activity. The CPC ad and device
 * queries are forwarded to the CpcProxyBridge singleton. Contact and upload results come back
 * asynchronously: the contact callback is stored on ReadContactActivity before that activity
 * starts, and the upload handler is wrapped and handed to the activity's ActionCallback before the
 * gallery opens.
 */
package com.norvarel.qu.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvarel.bridge.api.CpcProxyApi;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.EntityUtil;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.ResponseItem;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.compontent.ICpcCommonInterface;
import com.norvarel.framework.core.callback.ActionCallback;
import com.norvarel.qu.open.contact.ReadContactActivity;
import com.norvarel.qu.open.cpc.CpcProxyBridge;
import com.norvarel.qu.open.upload.model.UploadImageInfo;
import com.norvarel.qu.open.upload.utils.AlbumUtils;

/**
 * 提供C端给H5的基础能力
 */
public abstract class IH5LocaleBridge extends IH5Bridge implements ICpcCommonInterface{

    /**
     * Host-specific hooks that each subclass must implement; none of the methods below call them.
     */
    public abstract void login(Context ctx);
    public abstract String getToken(Context ctx);

    /**
     * Opens ReadContactActivity with the request's host, method and token as extras. When there is
     * no context, nothing happens and the callback is never called.
     */
    @Override
    public void updateContactInfo(HybridContext hybridContext, ApiRequest.UpdateContactInfoItem updateContactInfoItem, com.norvarel.framework.core.callback.Callback<ApiResponse.UpdateContactData> callback) {
        if(hybridContext != null && hybridContext.getContext() != null) {
            Intent intent = new Intent(hybridContext.getContext(), ReadContactActivity.class);
            // A null item still starts the activity, only without any extras.
            if (updateContactInfoItem != null) {
                intent.putExtra("host", updateContactInfoItem.host);
                intent.putExtra("method", updateContactInfoItem.method);
                String token = updateContactInfoItem.token;
                // An empty token shows a toast and returns before the callback is stored or the
                // activity is started. In that case the caller's callback is never invoked.
                if(TextUtils.isEmpty(token)) {
                    Toast.makeText(hybridContext.getContext(), "access_token不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent.putExtra("token", token);
            }
            // The callback is kept statically on ReadContactActivity before startActivity, so the
            // new activity can report the contacts back to it once it runs.
            ReadContactActivity.setCallback(callback);
            hybridContext.getContext().startActivity(intent);
        }
    }

    /**
     * Reports errcode 1002 when there is no webview activity or it takes no upload, and 1000 when
     * the item is null or has encode or privacy set. Otherwise the result arrives through
     * completionHandler from the upload flow.
     */
    @Override
    public void uploadImageToServices(HybridContext hybridContext, ApiRequest.UploadImageItem uploadImageItem, CompletionHandler completionHandler) {
        // One response object is shared by every error branch below, and each branch fills only
        // errcode and errmsg.
        ResponseItem responseItem = EntityUtil.getResp(null);
        if(hybridContext != null && hybridContext.getActivity() != null){
            if(uploadImageItem != null && !uploadImageItem.encode && !uploadImageItem.privacy){
                //webview的活动实例
                Activity activity = hybridContext.getActivity();
                // The upload needs the web activity itself to implement ActionCallback, which
                // receives the UploadImageInfo. Any other activity gets the 1002 answer.
                boolean instance = activity instanceof ActionCallback;
                if(instance){
                    // QApp.get() throws if neither init nor fastInit has run, so this path needs
                    // QApp to be initialised first.
                    IH5LocaleBridge iH5LocaleBridge = QApp.get().getLocaleBridge();
                    //当token为空，QApp本地实现了IH5LocaleBridge，且当前Context也存在
                    if(TextUtils.isEmpty(uploadImageItem.token) && iH5LocaleBridge != null && hybridContext != null){
                        ApiResponse.UserInfo userInfo = iH5LocaleBridge.getUserInfo(hybridContext);
                        // The logged-in user's token is copied in only when it is non-empty.
                        // Otherwise the item keeps its empty token and the upload goes ahead with
                        // it.
                        if(userInfo != null && !TextUtils.isEmpty(userInfo.token)){
                            uploadImageItem.token = userInfo.token;
                        }
                    }
                    ((ActionCallback)activity).action(
                            new UploadImageInfo(uploadImageItem.nativeId,
                                    uploadImageItem.token,
                                    uploadImageItem.biz,
                                    new com.norvarel.qu.open.upload.model.CompletionHandler() {
                                        @Override
                                        public void complete(Object obj) {
                                            // Passes the upload module's result on unchanged,
                                            // adapting its CompletionHandler type to the bridge's
                                            // handler.
                                            completionHandler.complete(obj);
                                        }
                                    }, uploadImageItem.needCrop));
                } else {
                    // No screen takes the picked image, so the page is answered now.
                    responseItem.errcode = 1002;
                    responseItem.errmsg = "webview activity can not upload";
                    completionHandler.complete(responseItem);
                    return;
                }
                //打开图库进行照片选择
                AlbumUtils.openGallery(activity, 1000, 100);
            }else{
                responseItem.errcode = 1000;
                responseItem.errmsg = "params is error";
                completionHandler.complete(responseItem);
            }
        }else{
            responseItem.errcode = 1002;
            responseItem.errmsg = "webview activity is null";
            completionHandler.complete(responseItem);
        }
    }

    @Override
    public String getNativeBridgeVersion(HybridContext hybridContext) {
        // A fixed string reported to pages; it does not come from build data.
        return "0.0.1.5";
    }

    /**
     * @return 未注册 CpcProxyApi 时为 true
     */
    public boolean isNewCpcBridge() {
        // Decided from the JS API registry at each call, so the answer changes if CpcProxyApi is
        // registered or removed later.
        return !JSApiResolver.hasApi(CpcProxyApi.class);
    }

    /**
     * This and the CPC methods that follow keep no state. Each one delegates to the CpcProxyBridge
     * singleton and returns its result as is.
     */
    @Override
    public String closeActivityPage() {
        return CpcProxyBridge.getInstance().closeActivityPage();
    }

    @Override
    public String getWXcoin() {
        return CpcProxyBridge.getInstance().getWXcoin();
    }

    @Override
    public String isCoinVersion() {
        return CpcProxyBridge.getInstance().isCoinVersion();
    }

    @Override
    public String getCpcSDKVersion() {
        return CpcProxyBridge.getInstance().getCpcSDKVersion();
    }

    @Override
    public String getLocation() {
        return CpcProxyBridge.getInstance().getLocation();
    }

    @Override
    public String getClickTime() {
        return CpcProxyBridge.getInstance().getClickTime();
    }

    @Override
    public String getAdsExt() {
        return CpcProxyBridge.getInstance().getAdsExt();
    }

    @Override
    public String isPreloadHtml(String htmlName) {
        return CpcProxyBridge.getInstance().isPreloadHtml(htmlName);
    }

    @Override
    public void preloadHtml(String htmlInfo) {
        CpcProxyBridge.getInstance().preloadHtml(htmlInfo);
    }

    @Override
    public void requestAdsObject(String adsInfo, Callback callback) {
        // The callback goes straight to CpcProxyBridge, and this class neither wraps it nor checks
        // what it receives.
        CpcProxyBridge.getInstance().requestAdsObject(adsInfo, callback);
    }

    @Override
    public void invokeAdsMethod(String adsInfo, Callback callback){
        CpcProxyBridge.getInstance().invokeAdsMethod(adsInfo, callback);
    }

    @Override
    public String getAndroidID() {
        return CpcProxyBridge.getInstance().getAndroidID();
    }

    @Override
    public void loadRewardVideoAd(String adsInfo, Callback callback) {
        CpcProxyBridge.getInstance().loadRewardVideoAd(adsInfo, callback);
    }

    /**
     * 悬浮窗接口
     */
    @Override
    public boolean createGameBoard(HybridContext hybridContext, String configJson) {
        // This base class never creates, shows or hides the board; all three methods report false.
        return false;
    }

    @Override
    public boolean showGameBoard(HybridContext hybridContext) {
        return false;
    }

    @Override
    public boolean hideGameBoard(HybridContext hybridContext) {
        return false;
    }
}
