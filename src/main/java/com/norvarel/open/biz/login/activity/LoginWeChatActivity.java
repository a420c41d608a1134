/*
 * Runs one WeChat authorization round trip as an activity result. onCreate sends the request and,
 * unless it fails at once, stays open while WeChat answers through the entry screen, which calls
 * deliver. deliver restarts this activity with CLEAR_TOP and SINGLE_TOP, so the waiting instance
 * receives the answer in onNewIntent. That method maps WeChat's error code to a result code and
 * finishes.
 */
package com.norvarel.open.biz.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvarel.qu.open.share.QShareApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat to authorize the user and returns the code. RESULT_OK carries "wechat_code";
 * otherwise the result code tells why not: 101 WeChat is not installed, 102 the user cancelled,
 * 103 the user denied, 104 the request could not be sent, 106 any other error. WeChat's
 * answer comes back through the wxapi entry screen (see LoginWXEntryActivity).
 */
public class LoginWeChatActivity extends Activity {
    public static final int RESULT_NOT_INSTALLED = 101;
    public static final int RESULT_CANCELLED = 102;
    public static final int RESULT_DENIED = 103;
    public static final int RESULT_SEND_FAILED = 104;
    public static final int RESULT_ERROR = 106;
    private static final String EXTRA_ERR_CODE = "wechat_err_code";
    private static final String EXTRA_CODE = "wechat_code";

    /**
     * The caller's extras are copied onto the intent, and requestCode comes back with the result.
     */
    public static void startBind(Activity activity, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginWeChatActivity.class).putExtras(extras), requestCode);
    }

    /**
     * Hands WeChat's answer to the waiting screen.
     */
    static void deliver(Context context, int errCode, String code) {
        // Starting an activity from a non-activity context would need FLAG_ACTIVITY_NEW_TASK; here
        // the entry screen passes itself as the context.
        context.startActivity(new Intent(context, LoginWeChatActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_ERR_CODE, errCode)
                .putExtra(EXTRA_CODE, code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = QShareApi.getAppidConfig().getWxAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        if (!api.isWXAppInstalled()) {
            end(RESULT_NOT_INSTALLED, null);
        } else {
            api.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            // If the request cannot be sent, the screen ends at once with 104; otherwise it stays
            // open without a result until onNewIntent runs.
            if (!api.sendReq(req)) {
                end(RESULT_SEND_FAILED, null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing error extra defaults to ERR_COMM, which falls through to the last branch and
        // gives RESULT_ERROR.
        int errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            // Only ERR_OK returns RESULT_OK together with WeChat's code; ERR_USER_CANCEL gives
            // 102, ERR_AUTH_DENIED gives 103, and any other error code gives 106.
            end(RESULT_OK, intent.getStringExtra(EXTRA_CODE));
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            end(RESULT_CANCELLED, null);
        } else if (errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            end(RESULT_DENIED, null);
        } else {
            end(RESULT_ERROR, null);
        }
    }

    private void end(int resultCode, String code) {
        // Result data is attached only when there is a code, so a failure result carries no
        // intent.
        setResult(resultCode, code == null ? null : new Intent().putExtra(EXTRA_CODE, code));
        finish();
    }
}
