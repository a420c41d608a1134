package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler. Without the Weibo app a message cannot be handed
 * on, so a share fails; the result arrives through doResultIntent.
 */
public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // Always answers failure, code 2, to this activity; the Weibo SDK hands the message to the
        // Weibo app.
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("_weibo_resp_errcode", 2));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int code = intent == null ? -1 : intent.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else if (code == 2) {
            callback.onWbShareFail();
        }
    }
}
