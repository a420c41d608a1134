/*
 * Runs one share request passed in the launch intent and reports its outcome back to the caller.
 * onCreate reads the extras (doBeforeInit), then doAfterInit may ask for storage permission before
 * shareInternal picks a target by shareType: WeChat chat or timeline, QQ, Qzone, Weibo, or the
 * system chooser. Images are fetched or decoded on AsyncTasks whose callbacks run on the main
 * thread and hand the data to the platform SDK or to QShareApi's system-share helpers. Outcomes go
 * to ShareCallbackDispatcher under callbackKey: code 0 for success, 1 for failure, code 3 from the
 * per-platform pre-checks, or a separate cancel call. SDK replies arrive through onNewIntent
 * (Weibo) and onActivityResult (Tencent), and the pause/resume pair closes the activity after the
 * user comes back.
 */
package com.norvarel.qu.open.share;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.norvarel.qu.open.share.model.SharePlatform;
import com.norvarel.qu.open.share.utils.CommonUtils;
import com.norvarel.qu.open.share.utils.ConstantKey;
import com.norvarel.qu.open.share.utils.FileUtil;
import com.norvarel.qu.open.share.utils.ImageUtil;
import com.norvarel.qu.open.single.utils.Md5Util;
import com.norvarel.qu.open.share.utils.PermissionUtil;
import com.norvarel.qu.open.share.utils.RemotePicUtil;
import com.norvarel.qu.open.share.utils.ShareCallbackDispatcher;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.a.k;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.b;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;
import com.tencent.tauth.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WbShareCallback so that mWBShareHandler.doResultIntent in onNewIntent can report the
 * three Weibo outcomes back to this activity.
 */
public class ShareActivity extends Activity implements WbShareCallback {

    private WbShareHandler mWBShareHandler;
    private IWXAPI mWXApi;
    /**
     * Passed to every publishResult and publishCancel call so the dispatcher can route the
     * outcome; it stays null when the intent carries no extras.
     */
    private String callbackKey;

    private String title;
    private String description;
    private String image;
    /**
     * May be null; getSingleImage and getMultiImages prefer this list over the single image field.
     */
    private ArrayList<String> images;
    private String webUrl;
    /**
     * Selects the branch in shareInternal (1 WeChat chat, 2 timeline, 3 QQ, 4 Qzone, 5 Weibo, 9
     * system) and is echoed back with every published result.
     */
    private int shareType;
    /**
     * When true, each platform branch still runs its own pre-check, then goes to shareBySysWay
     * instead of the platform SDK.
     */
    private boolean isSys;
    /**
     * Content kind used by every builder: 3 builds link messages, 1 and 4 build image messages,
     * and 2 is text; in Qzone and Weibo, 4 also carries text alongside the images.
     */
    private int contentType;
    private ProgressDialog mProgressDialog;

    /**
     * Matched in onRequestPermissionsResult to resume or abandon the share.
     */
    public static final int REQ_PERMISSION_FILE = 100;

    private c mTencent;
    private boolean isSharing;
    /**
     * Created just before a Tencent call; onActivityResult forwards only while it is non-null, so
     * non-Tencent shares skip that forwarding.
     */
    private TencentUiListener iUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must run first: doAfterInit's permission check and the dispatch in shareInternal read
        // contentType, isSys and shareType, which are filled from the extras here.
        doBeforeInit();
        doAfterInit();
    }

    public void doBeforeInit() {
        Intent intent = getIntent();
        CommonUtils.safeUnparcel(intent);
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                callbackKey = args.getString("key.share.callback");
                isSys = args.getBoolean("key.share.is.sys");
                shareType = args.getInt("key.share.type");
                contentType = args.getInt("key.share.content.type");
                // Defaults to an empty string while the other string extras default to null; the
                // getters use isEmpty, so both count as absent.
                image = args.getString("key.share.image", "");
                images = args.getStringArrayList("key.share.images");
                title = args.getString("key.share.title");
                description = args.getString("key.share.description");
                webUrl = args.getString("key.share.link");
            }
        }
    }

    protected void initContentView() {
        initProgressDialog();
    }

    private void initProgressDialog() {
        // Uses the Material light alert style on Lollipop (API 21) and later, and the holo light
        // theme before that.
        int theme = ProgressDialog.THEME_HOLO_LIGHT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        }
        mProgressDialog = new ProgressDialog(ShareActivity.this, theme);
        mProgressDialog.setTitle("请稍等");
        mProgressDialog.setMessage("正在跳转...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Only the first Back press (repeat count 0) dismisses the dialog and closes the activity;
        // returning false leaves the key event unconsumed.
        mProgressDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
                dialog.dismiss();
                finish();
            }
            return false;
        });
        // Skips showing the dialog when finish() has already been called.
        if (!isFinishing())
            mProgressDialog.show();
    }

    public void doAfterInit() {
        // Asks for storage permission only when PermissionUtil requires it for this contentType
        // and isSys and the permission is not yet granted; the reply arrives in
        // onRequestPermissionsResult, which either resumes through shareInternal or finishes.
        if (PermissionUtil.shouldCheckSDPermission(contentType, isSys) &&
                !PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermission(
                    this
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , REQ_PERMISSION_FILE);
        } else {
            shareInternal();
        }
    }

    private void shareInternal() {
        // An unknown shareType closes the activity without publishing anything, so the caller gets
        // no result.
        switch (shareType) {
            case 1:
                share2WX(false);
                break;
            case 2:
                share2WX(true);
                break;
            case 3:
                share2QQ();
                break;
            case 4:
                share2Qzone();
                break;
            case 5:
                share2Sina();
                break;
            case 9:
                share2Sys();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // isSharing is set by any pause; a granted permission clears the one its dialog caused.
        // After the first return from another screen the activity closes one second later.
        // onActivityResult and onNewIntent are delivered before onResume, so SDK results arrive
        // before this finish is scheduled.
        if (isSharing) {
            // The Handler is created on the main thread in onResume, so the delayed finish also
            // runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareActivity.this.finish();
                }
            }, 1000);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isSharing = true;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mWBShareHandler exists only after share2SinaSDK has run, so intents that arrive before a
        // Weibo share are ignored.
        if (mWBShareHandler != null) {
            mWBShareHandler.doResultIntent(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iUiListener != null) {
            // Passes the activity result to the static c.a together with iUiListener;
            // TencentUiListener then publishes the outcome.
            c.a(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSION_FILE:
                // Only grantResults[0] is checked because the request asked for a single
                // permission; an empty array counts as denied.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The dialog's pause was no share: the share may still fetch its image.
                    isSharing = false;
                    shareInternal();
                } else {
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a dialog that is still showing when the activity is destroyed without passing
        // through finish().
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Closes the dialog before leaving; the field is cleared even when the dialog was not
        // showing, so later calls skip it. overridePendingTransition(0, 0) after super.finish()
        // removes the exit animation.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        mProgressDialog = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWbShareSuccess() {
        // The Weibo callbacks only publish a result; the activity is closed by the delayed finish
        // scheduled in onResume.
        ShareCallbackDispatcher.publishResult(callbackKey, shareType, 0, new JSONObject());
    }

    @Override
    public void onWbShareFail() {
        ShareCallbackDispatcher.publishResult(callbackKey, shareType, 1, new JSONObject());
    }

    @Override
    public void onWbShareCancel() {
        ShareCallbackDispatcher.publishCancel(callbackKey, shareType);
    }

    private String getSingleText() {
        // Falls back to description when title is null or empty; for example, title "" and
        // description "Hi" give "Hi". The result may still be null.
        return TextUtils.isEmpty(title) ? description : title;
    }

    private String getSingleImage() {
        // The first list entry wins over the single field; for example, images [a, b] and image c
        // give a. The method returns "" when neither is set.
        String image = "";
        if (images != null && !images.isEmpty()) {
            image = images.get(0);
        } else if (!TextUtils.isEmpty(this.image)) {
            image = this.image;
        }
        return image;
    }

    private boolean isMultiImage() {
        // A one-element list counts as a single image.
        return images != null && images.size() > 1;
    }

    private ArrayList<String> getMultiImages() {
        // Returns the field list itself rather than a copy, a new one-element list built from
        // image, or null. With null, the loop in LoadMultiImageTask throws, the exception is
        // caught, and the callback receives empty lists.
        ArrayList<String> images = null;
        if (this.images != null && !this.images.isEmpty()) {
            images = this.images;
        } else if (!TextUtils.isEmpty(this.image)) {
            images = new ArrayList<>();
            images.add(this.image);
        }
        return images;
    }

    private void shareBySysWay(final int platform, int shareContentType) {
        // Content types 1 and 4 take the image paths. Each branch hands off to QShareApi and
        // finishes without publishing a result.
        if (1 == shareContentType
                || 4 == shareContentType) {
            if (isMultiImage()) {
                loadMultiImages(getMultiImages(), new ILoadMultiImageCallback() {
                    @Override
                    public void onResult(ArrayList<Uri> uris, ArrayList<String> images) {
                        // The timeline target gets only the first local path through shareImage;
                        // the other platforms get the whole list of file Uris.
                        if (SharePlatform.SHARE_TIMELINE == platform) {
                            if (images != null && !images.isEmpty()) {
                                QShareApi.shareImage(ShareActivity.this, platform, images.get(0), getSingleText());
                            }
                        } else {
                            if (uris != null && !uris.isEmpty()) {
                                QShareApi.shareMultiImages(ShareActivity.this, platform, uris, getSingleText());
                            }
                        }
                        finish();
                    }
                });
            } else {
                loadImage(getSingleImage(), new ILoadImageCallback() {
                    @Override
                    public void onResult(Bitmap bitmap, String path) {
                        // The image is handed over only when the loaded path exists on disk;
                        // otherwise the activity just closes.
                        if (!TextUtils.isEmpty(path) && FileUtil.checkFileExist(path)) {
                            QShareApi.shareImage(ShareActivity.this, platform, path, getSingleText());
                        }
                        finish();
                    }
                });
            }
        } else if (2 == contentType) {
            QShareApi.shareText(this, platform, getSingleText());
            finish();
        } else {
            finish();
        }
    }

    private void share2QQ() {
        // Builds the Tencent instance from the configured QQ app id. When mTencent.b(this) returns
        // false, code 3 is published and the share stops.
        mTencent = c.a(QShareApi.getAppidConfig().getQqAppid(), getApplicationContext());
        if (mTencent != null && !mTencent.b(this)) {
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 3, new JSONObject());
            finish();
            return;
        }
        if (isSys) {
            shareBySysWay(SharePlatform.SHARE_QQ, contentType);
            return;
        }

        iUiListener = new TencentUiListener();
        String image = getSingleImage();
        // Only contentType 1 takes the local-image branch; type 4 goes to the link-style bundle
        // below.
        boolean isPureImage = contentType == 1;
        if (isPureImage) {
            loadImage(image, new ILoadImageCallback() {
                @Override
                public void onResult(Bitmap bitmap, String path) {
                    if (!TextUtils.isEmpty(path) && FileUtil.checkFileExist(path)) {
                        Bundle params = new Bundle();
                        // A local image share needs a file on disk, so the image is loaded first;
                        // without a file, the activity finishes without publishing a result.
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", path);
                        params.putInt("cflag", 2);
                        mTencent.a(ShareActivity.this, params, iUiListener);
                    } else {
                        finish();
                    }
                }
            });
        } else {
            // The image string is passed through as given, whether it is a remote URL or a path;
            // it is not loaded first.
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", webUrl);
            params.putString("imageUrl", image);
            params.putInt("cflag", 2);
            // An exception is published as a failure, and the activity closes.
            try {
                mTencent.a(this, params, iUiListener);
            } catch (Exception e) {
                e.printStackTrace();
                ShareCallbackDispatcher.publishResult(callbackKey, shareType, 1, new JSONObject());
                finish();
            }
        }
    }

    private void share2Qzone() {
        mTencent = c.a(QShareApi.getAppidConfig().getQqAppid(), getApplicationContext());
        if (mTencent != null && !mTencent.b(this)) {
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 3, new JSONObject());
            finish();
            return;
        }
        if (isSys) {
            shareBySysWay(SharePlatform.SHARE_QZONE, contentType);
            return;
        }
        // Qzone first turns every image into a local path, then passes only the string list to
        // share2QzoneSDK and drops the Uris.
        loadMultiImages(getMultiImages(), new ILoadMultiImageCallback() {
            @Override
            public void onResult(ArrayList<Uri> uris, ArrayList<String> strings) {
                share2QzoneSDK(strings);
            }
        });
    }

    private void share2QzoneSDK(ArrayList<String> images) {
        mTencent = c.a("YOUR_QQ_APP_ID", getApplicationContext());
        if (mTencent != null && !mTencent.b(this)) {
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 3, new JSONObject());
            finish();
            return;
        }
        iUiListener = new TencentUiListener();
        Bundle params = new Bundle();
        // Type 3 sends req_type 1 with the link fields through mTencent.b. Every other type sends
        // req_type 3 through mTencent.c; for example, type 4 gets summary set to title plus the
        // imageUrl list.
        if (3 == contentType) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", webUrl);
            params.putStringArrayList("imageUrl", images);
            mTencent.b(this, params, iUiListener);
        } else {
            params.putInt("req_type", 3);
            if (2 == contentType
                    || 4 == contentType) {
                // For this request the summary is the title, not the description.
                params.putString("summary", title);
            }
            if (1 == contentType
                    || 4 == contentType) {
                params.putStringArrayList("imageUrl", images);
            }
            mTencent.c(this, params, iUiListener);
        }
    }

    private void share2WX(final boolean isTimeLine) {
        // Built from the configured WeChat app id. A null API closes the activity silently, while
        // a missing WeChat app publishes code 3.
        mWXApi = WXAPIFactory.createWXAPI(this, QShareApi.getAppidConfig().getWxAppid());
        if (mWXApi == null) {
            finish();
            return;
        } else if (!mWXApi.isWXAppInstalled()) {
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 3, new JSONObject());
            finish();
            return;
        }

        if (isSys) {
            shareBySysWay(
                    isTimeLine ? SharePlatform.SHARE_TIMELINE : SharePlatform.SHARE_WX,
                    contentType);
            return;
        }

        // The image is loaded even for text or link shares; if nothing can be decoded or
        // downloaded, LoadImageTask substitutes the launcher icon, so thumb is null only after an
        // exception.
        loadImage(getSingleImage(), new ILoadImageCallback() {
            @Override
            public void onResult(Bitmap bitmap, String path) {
                // Only the bitmap is used here; the saved file path is ignored.
                share2WXSDK(isTimeLine, bitmap);
            }
        });
    }

    private void share2WXSDK(final boolean isTimeLine, Bitmap thumb) {
        WXMediaMessage message;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (3 == contentType) {

            WXWebpageObject localObject = new WXWebpageObject(webUrl);
            message = new WXMediaMessage(localObject);
            message.title = title;
            message.description = description;

            // The thumbnail is encoded with the same helper and arguments as in the image branch
            // below.
            message.thumbData = ImageUtil.bmpToByteArray(thumb, 65536L, true);
            req.message = message;
        } else if (1 == contentType
                || 4 == contentType) {
            WXImageObject imageObject = new WXImageObject(thumb);
            message = new WXMediaMessage(imageObject);
            message.title = title;
            message.description = description;
            //设置分享图片
            message.thumbData = ImageUtil.bmpToByteArray(thumb, 65536L, true);
            req.message = message;
        } else {
            WXTextObject textObject = new WXTextObject(getSingleText());//请求创建一个wxtextobject对象，并将文本变量保存其中
            message = new WXMediaMessage(textObject);
            message.title = title;
            // For text messages the description repeats the text object's text.
            message.description = textObject.text;
            req.message = message;
        }
        // A millisecond timestamp used as the transaction id, so two requests sent in different
        // milliseconds get different ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The isTimeLine flag picks the timeline scene; otherwise the message goes to a chat
        // session.
        req.scene = (isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession); //默认是发送给对话
        // Nothing is published here; the activity is later closed by the onPause/onResume pair.
        mWXApi.sendReq(req);
    }

    private void share2Sina() {
        if (!WbSdk.isWbInstall(this)) {
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 3, new JSONObject());
            finish();
            return;
        }
        if (isSys) {
            shareBySysWay(SharePlatform.SHARE_SINA, contentType);
            return;
        }
        // Registers the configured Weibo app id with its redirect URL and an empty scope before
        // any share handler is created.
        WbSdk.install(this, new AuthInfo(this, QShareApi.getAppidConfig().getSinaAppid(), "https://api.weibo.com/oauth2/default.html", ""));

        // hasText excludes pure-image type 1, and hasImage excludes text type 2. For example, type
        // 4 with title "T" and images [a, b] gives hasText, multiImage and hasImage all true.
        boolean hasText = !TextUtils.isEmpty(getSingleText()) && 1 != contentType;
        boolean multiImage = isMultiImage();
        boolean hasImage = 2 != contentType
                && (!TextUtils.isEmpty(getSingleImage()) || multiImage);
        if (hasImage) {
            // The multi-image load runs only when WbSdk reports support; otherwise only the first
            // image is loaded through loadImage.
            if (multiImage && WbSdk.supportMultiImage(this)) {
                loadMultiImages(getMultiImages(), new ILoadMultiImageCallback() {
                    @Override
                    public void onResult(ArrayList<Uri> uris, ArrayList<String> strings) {
                        // If no image file survives the load, the share goes on with text only.
                        if (uris == null || uris.isEmpty()) {
                            share2SinaSDK(hasText, false, false, null, null);
                        } else {
                            share2SinaSDK(hasText, true, true, null, uris);
                        }
                    }
                });
            } else {
                loadImage(getSingleImage(), new ILoadImageCallback() {
                    @Override
                    public void onResult(Bitmap bitmap, String path) {
                        // LoadImageTask falls back to the launcher icon, so a null bitmap here
                        // mostly means the load threw.
                        if (bitmap == null || bitmap.isRecycled()) {
                            share2SinaSDK(hasText, false, false, null, null);
                        } else {
                            share2SinaSDK(hasText, true, false, bitmap, null);
                        }
                    }
                });
            }
        } else if (hasText) {
            share2SinaSDK(hasText, false, false, null, null);
        } else {
            // With neither text nor image, the activity closes without publishing a result.
            finish();
        }
    }

    private void share2SinaSDK(boolean hasText, boolean hasImage, boolean multiImage,
                               Bitmap bitmap, ArrayList<Uri> imageUris) {
        // The handler is created here, and onNewIntent uses it to deliver the Weibo result.
        mWBShareHandler = new WbShareHandler(this);
        mWBShareHandler.registerApp();
        mWBShareHandler.setProgressColor(0xff45c018);
        WbAppInfo wbAppInfo = b.a(getApplicationContext()).a();
        // The support version read through b.a(...).a() is compared with 10351 to choose between
        // the two message layouts below; a null app info selects the older layout.
        boolean enableMultiImageShare = wbAppInfo != null && wbAppInfo.getSupportVersion() >= 10351;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Type 3 always builds a web page object. Its thumbnail comes from the bitmap when one is
        // usable, otherwise from the launcher icon, which is what the multi-image path gets
        // because it passes a null bitmap.
        if (3 == contentType) {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = k.a();
            mediaObject.title = getSingleText();
            mediaObject.description = description;
            mediaObject.actionUrl = webUrl;
            mediaObject.defaultText = "@示例应用@";
            if (bitmap != null && !bitmap.isRecycled()) {
                mediaObject.thumbData = ImageUtil.bmpToByteArray(bitmap, 32768L, true);
            } else {
                mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }
            weiboMessage.mediaObject = mediaObject;
        } else if (enableMultiImageShare) {
            if (hasText) {
                TextObject textObject = new TextObject();
                textObject.text = getSingleText();
                textObject.title = "@示例应用@";
                textObject.actionUrl = webUrl;
                weiboMessage.textObject = textObject;
            }
            if (hasImage) {
                if (multiImage) {
                    MultiImageObject multiImageObject = new MultiImageObject();
                    multiImageObject.setImageList(imageUris);
                    weiboMessage.multiImageObject = multiImageObject;
                } else {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;
                }
            }
        } else {
            // In this layout only one object is attached: text for type 2 and images for types 1
            // and 4, so type 4 loses its text.
            if (2 == contentType) {
                TextObject textObject = new TextObject();
                textObject.text = getSingleText();
                textObject.title = "@示例应用@";
                textObject.actionUrl = webUrl;
                weiboMessage.textObject = textObject;
            } else if (1 == contentType
                    || 4 == contentType) {
                if (multiImage) {
                    MultiImageObject multiImageObject = new MultiImageObject();
                    multiImageObject.setImageList(imageUris);
                    weiboMessage.multiImageObject = multiImageObject;
                } else {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bitmap);
                    weiboMessage.imageObject = imageObject;
                }
            }
        }
        // The outcome comes back later through onNewIntent and one of the onWbShare callbacks.
        mWBShareHandler.shareMessage(weiboMessage, false);
    }

    private void share2Sys() {
        // Text type or a missing image falls back to a text-only chooser, with the link after the
        // text. The chooser is the end of the share, so the result is done.
        if (2 == contentType
                || TextUtils.isEmpty(getSingleImage())) {
            QShareApi.shareMsg(this, "分享到", "", TextUtils.isEmpty(webUrl) ? getSingleText() : getSingleText() + " " + webUrl, null);
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 0, new JSONObject());
            finish();
        } else {
            loadImage(getSingleImage(), new ILoadImageCallback() {
                @Override
                public void onResult(Bitmap bitmap, String path) {
                    // Success (0) is published only when an image file was handed to the chooser;
                    // otherwise failure (1) is published.
                    boolean shared = !TextUtils.isEmpty(path) && FileUtil.checkFileExist(path);
                    if (shared) {
                        QShareApi.shareMsg(ShareActivity.this, "分享到", "", "", path);
                    }
                    ShareCallbackDispatcher.publishResult(callbackKey, shareType, shared ? 0 : 1, new JSONObject());
                    finish();
                }
            });
        }
    }

    private void loadImage(final String image, final ILoadImageCallback callback) {
        // AsyncTask runs doInBackground off the main thread and delivers onPostExecute on the main
        // thread, so each callback may touch views and call finish.
        new LoadImageTask(image, callback).execute();
    }

    private void loadMultiImages(List<String> images, final ILoadMultiImageCallback callback) {
        new LoadMultiImageTask(images, callback).execute();
    }

    interface ILoadImageCallback {
        void onResult(Bitmap bitmap, String path);
    }

    interface ILoadMultiImageCallback {
        void onResult(ArrayList<Uri> uris, ArrayList<String> strings);
    }

    /**
     * Turns each non-empty entry into a local path. Entries starting with http are downloaded,
     * with the launcher icon used when the download fails, and saved under ConstantKey.PATH_SHARE;
     * any other entry is kept as given.
     */
    class LoadMultiImageTask extends AsyncTask<Void, Integer, ArrayList<String>> {

        private ILoadMultiImageCallback callback;
        private List<String> images;

        public LoadMultiImageTask(List<String> images, ILoadMultiImageCallback callback) {
            this.images = images;
            this.callback = callback;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> localImages = new ArrayList<>();
            try {
                for (String i : images) {
                    if (TextUtils.isEmpty(i)) {
                        continue;
                    }

                    if (i.startsWith("http") || i.startsWith("https")) {
                        Bitmap localBitmap = RemotePicUtil.downloadBitmap(i, getApplicationContext());
                        if (localBitmap == null) {
                            localBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        }
                        if (localBitmap != null) {
                            // The current time is mixed into the hash, so the same URL loaded
                            // twice is saved under two different file names.
                            String fileName = Md5Util.toMd5(i + System.currentTimeMillis()) + ".jpg";
                            String saveImagePath = ImageUtil.saveMyBitmap(ConstantKey.PATH_SHARE, fileName, localBitmap);
                            localImages.add(saveImagePath);
                        }
                        //本地图片
                    } else {
                        // Local entries are not checked here; onPostExecute keeps only files that
                        // exist when it builds the Uri list.
                        localImages.add(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return localImages;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (callback != null) {
                ArrayList<Uri> localPaths = new ArrayList<>();
                for (String i : result) {
                    if (!TextUtils.isEmpty(i) && FileUtil.checkFileExist(i)) {
                        localPaths.add(Uri.fromFile(new File(i)));
                    }
                }

                // The string list is passed unfiltered, while the Uri list holds only existing
                // files, so the two lists can differ in length.
                callback.onResult(localPaths, result);
            }
        }
    }

    /**
     * Loads one image into a bitmap and a local file path. filePath is set in doInBackground and
     * read in onPostExecute.
     */
    class LoadImageTask extends AsyncTask<Void, Integer, Bitmap> {

        String image;
        String filePath;
        ILoadImageCallback callback;

        public LoadImageTask(String image, ILoadImageCallback callback) {
            this.image = image;
            this.callback = callback;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap localBitmap = null;
            try {
                // An existing local file is decoded directly; any other value, including an empty
                // one, is treated as remote.
                if (!TextUtils.isEmpty(image) && FileUtil.checkFileExist(image)) {
                    localBitmap = BitmapFactory.decodeFile(image);
                } else {
                    localBitmap = RemotePicUtil.downloadBitmap(image, getApplicationContext());
                }
                if (localBitmap == null || localBitmap.isRecycled()) {
                    localBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                // The bitmap is saved only when the source is not an existing file. For example, a
                // URL is downloaded and saved as <md5>.jpg, while an existing path is reused as it
                // is.
                if (TextUtils.isEmpty(image) || !FileUtil.checkFileExist(image)) {
                    String fileName = Md5Util.toMd5(image + System.currentTimeMillis()) + ".jpg";
                    filePath = ImageUtil.saveMyBitmap(ConstantKey.PATH_SHARE, fileName, localBitmap);
                } else {
                    filePath = image;
                }
            } catch (Exception e) {
                // After an exception, filePath stays null and the callback may receive a null
                // bitmap.
                e.printStackTrace();
            }

            return localBitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (callback != null) {
                callback.onResult(result, filePath);
            }
        }
    }

    /**
     * Publishes Tencent outcomes. onComplete sends code 0 with the response parsed as JSON, and
     * publishes nothing if parsing fails; only onError closes the activity.
     */
    class TencentUiListener implements com.tencent.tauth.b {
        @Override
        public void onComplete(Object response) {
            try {
                ShareCallbackDispatcher.publishResult(callbackKey, shareType, 0, new JSONObject(response.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(d error) {

            // If any put throws, the remaining fields are skipped, but code 1 is still published
            // with the keys added so far.
            JSONObject o = new JSONObject();
            try {
                o.put("errorCode", error.a);
                o.put("errorDetail", error.c);
                o.put("errorMessage", error.b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ShareCallbackDispatcher.publishResult(callbackKey, shareType, 1, o);
            finish();
        }

        @Override
        public void onCancel() {
            // Publishes the cancel without closing; the delayed finish in onResume closes the
            // activity.
            ShareCallbackDispatcher.publishCancel(callbackKey, shareType);
        }
    }
}
