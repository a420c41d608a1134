/*
 * Offers two routes to share. sendReqByBridge turns a page's JSON request into extras for
 * ShareActivity and registers the callback with ShareCallbackDispatcher, passing its key in the
 * intent. The other methods build ACTION_SEND intents directly: file paths become content URIs
 * through the app's FileProvider and read permission is granted. Then either one platform's app
 * package is set or the system chooser is shown. The share SDKs' app ids are held in one static
 * AppIdConfig.
 */
package com.norvarel.qu.open.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvarel.framework.core.provider.FileProviderUtil;
import com.norvarel.qu.open.share.model.SharePlatform;
import com.norvarel.qu.open.share.utils.ShareCallbackDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Sharing: the page's requests start the share screen, and the system way hands content to an
 * app through Android's share sheet.
 */
public class QShareApi {
    /**
     * Starts with all three ids null until setAppidConfig replaces it as a whole.
     */
    private static AppIdConfig appIdConfig = new AppIdConfig(null, null, null);

    /**
     * The share SDKs' app ids, which the app sets from its settings.
     */
    public static class AppIdConfig {
        private final String wxAppid;
        private final String qqAppid;
        private final String sinaAppid;

        /**
         * Any id may be null; this class checks none of them.
         */
        public AppIdConfig(String wxAppid, String qqAppid, String sinaAppid) {
            this.wxAppid = wxAppid;
            this.qqAppid = qqAppid;
            this.sinaAppid = sinaAppid;
        }

        public String getWxAppid() {
            return wxAppid;
        }

        public String getQqAppid() {
            return qqAppid;
        }

        public String getSinaAppid() {
            return sinaAppid;
        }
    }

    public static void setAppidConfig(AppIdConfig config) {
        appIdConfig = config;
    }

    public static AppIdConfig getAppidConfig() {
        return appIdConfig;
    }

    /**
     * Starts the share screen for the page's request: {"type": platform (1 WeChat, 2 timeline,
     * 3 QQ, 4 Qzone, 5 Weibo, 9 system), "content_type": 1 image, 2 text, 3 link, 4 image and
     * text, "is_sys": through the share sheet, "title", "description", "image", "images", "link"}.
     */
    public static void sendReqByBridge(Activity activity, String json, QShareCallback callback) {
        // Declared before the try so the catch can report the platform. A request that is not
        // valid JSON reports type 0.
        int type = 0;
        try {
            JSONObject req = new JSONObject(json);
            type = req.optInt("type");
            Intent intent = new Intent(activity, ShareActivity.class);
            // The callback stays with the dispatcher, and only what register returns goes into the
            // intent.
            intent.putExtra("key.share.callback", ShareCallbackDispatcher.register(callback, type));
            intent.putExtra("key.share.type", type);
            // Missing fields take defaults: content_type 2, which is text, is_sys false, and ""
            // for each string.
            intent.putExtra("key.share.content.type", req.optInt("content_type", 2));
            intent.putExtra("key.share.is.sys", req.optBoolean("is_sys"));
            intent.putExtra("key.share.title", req.optString("title"));
            intent.putExtra("key.share.description", req.optString("description"));
            intent.putExtra("key.share.image", req.optString("image"));
            intent.putExtra("key.share.link", req.optString("link"));
            JSONArray images = req.optJSONArray("images");
            // Without an images array the extra is left out. Within the array each element becomes
            // a string, with "" for nulls.
            if (images != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    list.add(images.optString(i));
                }
                intent.putStringArrayListExtra("key.share.images", list);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a start that finds no activity, reaches the callback instead
            // of the caller.
            callback.shareError(type, e);
        }
    }

    /**
     * The path becomes a content URI, so the receiving app reads the file through the provider.
     */
    public static void shareImage(Activity activity, int platform, String path, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri(activity, path))
                .putExtra(Intent.EXTRA_TEXT, text);
        send(activity, platform, intent);
    }

    public static void shareMultiImages(Activity activity, int platform, ArrayList<Uri> uris, String text) {
        ArrayList<Uri> shared = new ArrayList<>();
        for (Uri uri : uris) {
            // Only file URIs are converted; content URIs and others are passed on as they are.
            shared.add("file".equals(uri.getScheme()) ? uri(activity, uri.getPath()) : uri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared)
                .putExtra(Intent.EXTRA_TEXT, text);
        send(activity, platform, intent);
    }

    public static void shareText(Activity activity, int platform, String text) {
        send(activity, platform, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /**
     * The share sheet with the text, and the image when a path is given.
     */
    public static void shareMsg(Activity activity, String chooserTitle, String subject, String text, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(imgPath)) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri(activity, imgPath));
        }
        // Read permission lets the chosen app open the image's content URI.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick any app, since no package is set here, unlike in send.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    private static Uri uri(Context context, String path) {
        // The authority is the app's package name followed by ".provider", for example
        // com.x.app.provider.
        return FileProviderUtil.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * To the platform's app.
     */
    private static void send(Activity activity, int platform, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // SHARE_WX and SHARE_TIMELINE go to one app, SHARE_SINA to another, and every other
        // platform value to a third, so the intent is never left open to every app. With the
        // package set, startActivity throws ActivityNotFoundException when that app is not
        // installed.
        intent.setPackage(platform == SharePlatform.SHARE_WX || platform == SharePlatform.SHARE_TIMELINE ? "com.tencent.mm"
                : platform == SharePlatform.SHARE_SINA ? "com.sina.weibo" : "com.tencent.mobileqq");
        activity.startActivity(intent);
    }
}
