/*
 * Receives WeChat's callbacks for this app and forwards them. An authorization result goes to
 * LoginWeChatActivity with its error and code, and a send-message result goes to the share
 * dispatcher. The screen finishes after any request or response, and also at once when the SDK
 * does not handle the starting intent. A reused instance handles each new intent it is given.
 */
package com.norvarel.open.biz.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvarel.qu.open.share.QShareApi;
import com.norvarel.qu.open.share.utils.ShareCallbackDispatcher;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers: an authorization goes to LoginWeChatActivity, a share's result to the
 * share's callback. The app declares a subclass at <package>.wxapi.WXEntryActivity, where
 * WeChat looks for it.
 */
public class LoginWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, QShareApi.getAppidConfig().getWxAppid(), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response that is neither an authorization nor a send-message result is dropped, but
        // the screen still finishes.
        if (resp instanceof SendAuth.Resp) {
            LoginWeChatActivity.deliver(this, resp.errCode, ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ShareCallbackDispatcher.publishWeChatResult(resp.errCode);
        }
        finish();
    }
}
