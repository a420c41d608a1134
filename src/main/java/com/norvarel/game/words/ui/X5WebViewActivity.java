/*
 * Hosts a game page in a web view and lets the page steer the surrounding screen. onCreate reads
 * the intent's string flags, wires the toolbar, the menu buttons and the web clients, and then
 * loads the page. The bridge methods toggle the toolbar, the menus and the loading view, set the
 * task title and reload the page. An image upload the page hands over waits in pendingUpload until
 * onActivityResult, which may route it through the crop screen before upload posts the file; all
 * other results go to LoginManager.
 */
package com.norvarel.game.words.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.norvarel.bridge.base.apimodel.EntityUtil;
import com.norvarel.bridge.base.commoninterface.IGameActivity;
import com.norvarel.bridge.base.commoninterface.IQRuntimeActivity;
import com.norvarel.bridge.function.ad.ICpcNativeAdInteractionActivity;
import com.norvarel.framework.annotation.Route;
import com.norvarel.framework.core.callback.ActionCallback;
import com.norvarel.framework.core.provider.FileProviderUtil;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.game.common.util.PageTracker;
import com.norvarel.game.words.GameApplication;
import com.norvarel.game.words.R;
import com.norvarel.open.biz.login.LoginManager;
import com.norvarel.open.webcache.WebCacheInterceptor;
import com.norvarel.qu.open.Const;
import com.norvarel.qu.open.ui.toolbar.QToolBar;
import com.norvarel.qu.open.upload.model.UploadImageInfo;
import com.norvarel.qu.open.upload.utils.AlbumUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The game screen: the game's page in X5's web view. Its extras (strings; "1" or "true" is on):
 * Const.WEBVIEW_URL the page, show_bar the toolbar, full_screen no status bar, mode "single" for
 * a one-page game whose Back leaves the screen, show_loading the loading view until the page
 * hides it. The page drives the screen through the bridge (IGameActivity, IQRuntimeActivity), and
 * hands it image uploads (ActionCallback).
 */
@Route("/Game/WebActivity")
public class X5WebViewActivity extends Activity implements IQRuntimeActivity, IGameActivity,
        ActionCallback<UploadImageInfo>, ICpcNativeAdInteractionActivity {
    /**
     * These two request codes are recognised in onActivityResult; any other code is passed to the
     * login manager.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_CROP_IMAGE = 1001;

    private GameWebView webView;
    private ViewGroup root;
    private View toolbarContainer;
    private QToolBar toolBar;
    private View loading;
    private View giftMenu;
    private View menu;
    /**
     * Set once in onCreate; while true, Back never walks the page history.
     */
    private boolean singleMode;
    /**
     * The upload waiting for a picker or crop result; it is cleared as soon as a matching result
     * arrives, so a second result cannot complete the same request again.
     */
    private UploadImageInfo pendingUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the strings "1" and "true" switch this on; a missing or different value leaves the
        // status bar shown.
        if (isOn(intent.getStringExtra("full_screen"))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_game);
        root = findViewById(R.id.game_root);
        toolbarContainer = findViewById(R.id.game_toolbar_container);
        toolBar = findViewById(R.id.q_toolbar);
        loading = findViewById(R.id.game_loading);
        giftMenu = findViewById(R.id.game_gift_menu);
        menu = findViewById(R.id.game_menu);
        // An exact, case-sensitive match: only "single" turns single mode on, and a missing extra
        // leaves it off.
        singleMode = "single".equals(intent.getStringExtra("mode"));
        toolbarContainer.setVisibility(isOn(intent.getStringExtra("show_bar")) ? View.VISIBLE : View.GONE);
        loading.setVisibility(isOn(intent.getStringExtra("show_loading")) ? View.VISIBLE : View.GONE);
        toolBar.setBackActionClickListener(v -> onBackPressed());
        // Calls the page's onGiftMenuClick handler with no arguments; webView is assigned below,
        // but a click can only arrive after onCreate has returned.
        giftMenu.setOnClickListener(v -> webView.callHandler("onGiftMenuClick", (Object[]) null));
        menu.setOnClickListener(this::showMenu);

        // The web view is built here with this activity as its context and sized to fill
        // game_web_container.
        webView = new GameWebView(this);
        ((FrameLayout) findViewById(R.id.game_web_container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The web cache is asked for the requested URL first; only a null answer sends the
                // request on through the default handling.
                WebResourceResponse cached = WebCacheInterceptor.interceptX5(view.getContext(), request.getUrl().toString());
                return cached != null ? cached : super.shouldInterceptRequest(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title the page reports replaces the toolbar title, so it can overwrite a
                // title set through setDescription.
                toolBar.setMainTitle(title);
            }
        });
        // Loading starts only after both clients are set, so the very first request already goes
        // through the cache check.
        webView.loadUrl(intent.getStringExtra(Const.WEBVIEW_URL));
    }

    /**
     * For example, "1" and "true" give true, while "TRUE", "yes", "0" and null give false.
     */
    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equals(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page as shown on every resume, not only on the first.
        PageTracker.onPageShow("/Game/WebActivity", "/Game/WebActivity");
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view pauses before the activity's own pause and resumes only after
        // super.onResume, mirroring that order.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy completes the activity's teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In single mode, or with no page history, Back leaves the screen; otherwise it goes back
        // one page, so after two in-page navigations the first two presses stay on the screen and
        // the third leaves.
        if (!singleMode && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.inflate(R.menu.game_menu);
        popup.setOnMenuItemClickListener(item -> {
            // The restart item reloads the page; every other item, whatever its id, closes the
            // screen.
            if (item.getItemId() == R.id.game_menu_restart) {
                restartMiniGame(null);
            } else {
                finish();
            }
            return true;
        });
        popup.show();
    }

    // ---- IQRuntimeActivity ----

    @Override
    public void showToolBar() {
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolBar() {
        toolbarContainer.setVisibility(View.GONE);
    }

    @Override
    public void setToolBarColor(int tintColor, int bgColor) {
        // The background takes bgColor and the title text takes tintColor; both are colour values,
        // not resource ids.
        toolBar.setBackgroundColor(bgColor);
        toolBar.setMainTitleColor(tintColor);
    }

    // ---- IGameActivity ----

    /**
     * {"show_menu": bool, "show_gift_menu": bool, "description": text}; each key is optional.
     */
    @Override
    public void configMiniGame(Object params) {
        // Anything other than a JSONObject, null included, becomes an empty object, so nothing
        // changes.
        JSONObject config = params instanceof JSONObject ? (JSONObject) params : new JSONObject();
        // Checking with has leaves a view untouched when its key is absent, while a present value
        // that optBoolean cannot read as true hides the view.
        if (config.has("show_menu")) {
            menu.setVisibility(config.optBoolean("show_menu") ? View.VISIBLE : View.GONE);
        }
        if (config.has("show_gift_menu")) {
            giftMenu.setVisibility(config.optBoolean("show_gift_menu") ? View.VISIBLE : View.GONE);
        }
        if (config.has("description")) {
            // Passes a plain string, so setDescription takes its String.valueOf branch.
            setDescription(config.optString("description"));
        }
    }

    @Override
    public void hideLoadingView(Object params) {
        // Hides the loading view whatever params holds; nothing in this class shows it again after
        // onCreate.
        loading.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowGameGiftMenu(Object params) {
        // Returns true only while the gift button is VISIBLE; GONE and INVISIBLE both count as
        // hidden.
        return giftMenu.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideGameGiftMenu(Object params) {
        giftMenu.setVisibility(View.GONE);
    }

    @Override
    public void showGameGiftMenu(Object params) {
        giftMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGameMenu(Object params) {
        menu.setVisibility(View.GONE);
    }

    @Override
    public void showGameMenu(Object params) {
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * The game's name in the recent-apps list: the text, or {"description": text}.
     */
    @Override
    public void setDescription(Object params) {
        // A JSONObject yields its description key, or an empty string when that key is absent; any
        // other value is turned into text, so null becomes "null".
        String text = params instanceof JSONObject ? ((JSONObject) params).optString("description") : String.valueOf(params);
        setTaskDescription(new ActivityManager.TaskDescription(text));
        toolBar.setMainTitle(text);
    }

    @Override
    public void restartMiniGame(Object params) {
        // Reloads whatever page is current, which after in-page navigation may not be the first
        // URL loaded; params is ignored.
        webView.reload();
    }

    // ---- ICpcNativeAdInteractionActivity ----

    @Override
    public ViewGroup getRootView() {
        // Hands out the game_root view found in onCreate, which is null before then.
        return root;
    }

    // ---- ActionCallback: an image upload the page asked for ----

    @Override
    public void action(UploadImageInfo info) {
        // Only stores the request, and a later call replaces the one stored.
        pendingUpload = info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and crop results are handled only while an upload is waiting; without one, even
        // these codes go to LoginManager.
        if ((requestCode == REQUEST_PICK_IMAGE || requestCode == REQUEST_CROP_IMAGE) && pendingUpload != null) {
            UploadImageInfo info = pendingUpload;
            // Cleared before branching; crop stores it again because a second result is still to
            // come.
            pendingUpload = null;
            // The crop screen writes the cropped image to the file it was given.
            Uri image = requestCode == REQUEST_CROP_IMAGE ? Uri.fromFile(croppedFile()) : data == null ? null : data.getData();
            // A cancelled picker or crop, or a pick that returned no data, completes the page's
            // request with code 1001 and "no image picked".
            if (resultCode != RESULT_OK || image == null) {
                info.getHandler().complete(EntityUtil.getResp(1001, "no image picked", null));
            } else if (requestCode == REQUEST_PICK_IMAGE && info.isNeedCrop()) {
                crop(info, image);
            } else {
                upload(info, image);
            }
        } else {
            LoginManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    private File croppedFile() {
        // Every crop writes to this same cache file, so each new crop overwrites the previous one.
        return new File(getCacheDir(), "cropped.jpg");
    }

    /**
     * The system's crop screen on the picked image, where the page asked for it.
     */
    private void crop(UploadImageInfo info, Uri picked) {
        // Stores the request again after onActivityResult cleared it, so the crop result finds it
        // waiting.
        pendingUpload = info;
        // The output file is shared through the content provider with authority package name plus
        // ".provider", and the grant flags let the crop screen write to it.
        Uri output = FileProviderUtil.getUriForFile(this, getPackageName() + ".provider", croppedFile());
        startActivityForResult(new Intent("com.android.camera.action.CROP")
                .setDataAndType(picked, "image/*")
                .putExtra("crop", "true")
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CROP_IMAGE);
    }

    /**
     * Posts the picked or cropped image to the server's upload/image with the page's token,
     * business and native id; the page gets the server's data, such as the image's url.
     */
    private void upload(final UploadImageInfo info, Uri image) {
        File file;
        try {
            // The image is first converted to a JPEG file; any failure completes the request with
            // 1003 and the exception's message, and nothing is posted.
            file = AlbumUtils.toJpegFile(this, image);
        } catch (Exception e) {
            info.getHandler().complete(EntityUtil.getResp(1003, e.getMessage(), null));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // A missing value is sent as an empty header rather than omitted, so all three headers are
        // always present.
        headers.put("Token", TextUtils.isEmpty(info.getToken()) ? "" : info.getToken());
        headers.put("Biz", TextUtils.isEmpty(info.getBiz()) ? "" : info.getBiz());
        headers.put("Native-Id", TextUtils.isEmpty(info.getNativeId()) ? "" : info.getNativeId());
        HttpModule.getInstance().enqueue(HttpRequest.Make.makePost(GameApplication.serverUrl("upload/image"), headers, file),
                new ResponseHandler() {
                    @Override
                    public void onSuccess(HttpRequest req, int statusCode, Object text) {
                        // Only a 200 reply is parsed, and its data field is passed to the page as
                        // it is, whatever it holds.
                        Map<?, ?> response = statusCode == 200 ? JSONUtils.fromJson((String) text, Map.class) : null;
                        if (response == null) {
                            // For example, a 413 reply completes the request with 1003 and "upload
                            // failed: http 413".
                            info.getHandler().complete(EntityUtil.getResp(1003, "upload failed: http " + statusCode, null));
                        } else {
                            info.getHandler().complete(EntityUtil.getResp(response.get("data")));
                        }
                        // The temporary JPEG is removed once the answer has been handed on;
                        // onFailed does the same.
                        file.delete();
                    }

                    @Override
                    public void onFailed(HttpRequest req, String message, Throwable e) {
                        info.getHandler().complete(EntityUtil.getResp(1003, message, null));
                        file.delete();
                    }

                    @Override
                    public void onCancel(HttpRequest req) {
                        info.getHandler().complete(EntityUtil.getResp(1003, "cancelled", null));
                    }
                });
    }
}
