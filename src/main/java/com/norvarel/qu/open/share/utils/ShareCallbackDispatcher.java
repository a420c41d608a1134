/*
 * Routes share outcomes back to the caller's QShareCallback. register stores the callback under a
 * fresh random key that the share flow carries along. publishResult removes that key and calls the
 * callback once, so a second publish for the same key does nothing. WeChat's answer carries no
 * key, so WeChat shares are also kept in a single slot that publishWeChatResult consumes.
 */
package com.norvarel.qu.open.share.utils;

import com.norvarel.qu.open.share.QShareCallback;
import com.norvarel.qu.open.share.model.SharePlatform;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each share's result to the callback it was started with, by the key the share screen
 * carries. WeChat answers later through its entry screen, so the last WeChat share is kept.
 */
public class ShareCallbackDispatcher {
    private static final Map<String, QShareCallback> callbacks = new ConcurrentHashMap<>();
    private static volatile String weChatKey;
    private static volatile int weChatType;

    public static String register(QShareCallback callback, int shareType) {
        String key = UUID.randomUUID().toString();
        callbacks.put(key, callback);
        // Only the latest WeChat share is tracked; a second WeChat registration before the first
        // answer replaces the slot.
        if (shareType == SharePlatform.SHARE_WX || shareType == SharePlatform.SHARE_TIMELINE) {
            weChatKey = key;
            weChatType = shareType;
        }
        return key;
    }

    public static void publishResult(String key, int shareType, int code, JSONObject object) {
        // remove makes delivery one-shot; a null or unknown key is ignored.
        QShareCallback callback = key == null ? null : callbacks.remove(key);
        if (callback != null) {
            callback.shareResult(shareType, code, object);
        }
    }

    public static void publishCancel(String key, int shareType) {
        publishResult(key, shareType, 2, new JSONObject());
    }

    /**
     * WeChat's answer to the last WeChat share.
     */
    public static void publishWeChatResult(int errCode) {
        String key = weChatKey;
        // The slot is cleared before dispatch, so a repeated WeChat answer finds no key and is
        // dropped.
        weChatKey = null;
        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            publishCancel(key, weChatType);
        } else {
            // ERR_OK maps to 0, and every other code except cancel maps to 1.
            publishResult(key, weChatType, errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1, new JSONObject());
        }
    }
}
